/*
 * Connects RoomTemplateViewModel to the Sly bus. It declares FlowerMessageEvent as its only
 * message and hands each such message's object to onFlowerMessage, ignoring any other object.
 */
package com.yy.yinfu.room.biz

import android.os.Message
import com.yy.yinfu.room.api.gift.FlowerMessageEvent
import tv.athena.core.sly.MessageDispatcher

class `RoomTemplateViewModel$$SlyBinder`(
    private val target: RoomTemplateViewModel,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.Binder {
    override fun messages(): ArrayList<MessageDispatcher.MessageDef> =
        arrayListOf(MessageDispatcher.MessageDef(FlowerMessageEvent::class.java, true, false, 0L))

    override fun handlerMessage(msg: Message) {
        if (msg.obj is FlowerMessageEvent) {
            target.onFlowerMessage(msg.obj as FlowerMessageEvent)
        }
    }
}
