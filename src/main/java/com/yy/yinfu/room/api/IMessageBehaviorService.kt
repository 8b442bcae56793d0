/*
 * Contract for sending a room message, given its body as a string.
 */
package com.yy.yinfu.room.api

interface IMessageBehaviorService {
    fun sendMessage(messageBody: String)
}
