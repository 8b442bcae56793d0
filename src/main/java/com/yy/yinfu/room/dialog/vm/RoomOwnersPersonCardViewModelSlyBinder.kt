/*
 * Forwards every FlowerMessageEvent on the bus to the owner card view model's onFlowerEvent.
 * messages() declares only that class, and any other payload is dropped.
 */
package com.yy.yinfu.room.dialog.vm

import android.os.Message
import com.yy.yinfu.room.api.gift.FlowerMessageEvent
import tv.athena.core.sly.MessageDispatcher

class `RoomOwnersPersonCardViewModel$$SlyBinder`(
    private val target: RoomOwnersPersonCardViewModel,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.Binder {
    override fun messages(): ArrayList<MessageDispatcher.MessageDef> =
        arrayListOf(MessageDispatcher.MessageDef(FlowerMessageEvent::class.java, true, false, 0L))

    override fun handlerMessage(msg: Message) {
        if (msg.obj is FlowerMessageEvent) {
            target.onFlowerEvent(msg.obj as FlowerMessageEvent)
        }
    }
}
