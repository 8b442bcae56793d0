/*
 * Connects RoomService to the Sly dispatcher. messages() declares that it takes LoginEvent.
 * handlerMessage passes each message whose obj is a LoginEvent to RoomService.loginEvent and drops
 * any other message.
 */
package com.yy.yinfu.room

import android.os.Message
import com.yy.yinfu.login.api.base.LoginEvent
import tv.athena.core.sly.MessageDispatcher

class `RoomService$$SlyBinder` internal constructor(
    private val target: RoomService,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.Binder {
    override fun messages(): ArrayList<MessageDispatcher.MessageDef> {
        val messageList = ArrayList<MessageDispatcher.MessageDef>()
        messageList.add(
            MessageDispatcher.MessageDef(
                LoginEvent::class.java,
                true,
                false,
                0L
            )
        )
        return messageList
    }

    override fun handlerMessage(message: Message) {
        // A null obj or one of another type fails this check and is ignored.
        if (message.obj is LoginEvent) {
            target.loginEvent(message.obj as LoginEvent)
        }

    }

}
