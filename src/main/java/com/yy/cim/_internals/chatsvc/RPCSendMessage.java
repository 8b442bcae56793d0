/*
 * Only holds the callback through which a message-sending RPC reports success or a CIM.Error.
 */
package com.yy.cim._internals.chatsvc;

import com.yy.cim.CIM;

/** Sending a chat message: the RPC that carries it reports back through Completion. */
public class RPCSendMessage {
    public interface Completion {
        void onMessageSendingSucceed();

        void onMessageSendingFailed(CIM.Error error);
    }
}
