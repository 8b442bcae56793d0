/*
 * Declares send, which reports the outcome of delivering a chat message through a CIM.Completion.
 */
package com.yy.cim.services.chat;

import com.yy.cim.CIM;

/** Sends chat messages to their receivers. */
public interface ChatService extends CIM.Service {
    void send(ChatMessage message, CIM.Completion completion);
}
