/*
 * Routes Sly messages of type MessageEntry.Entry to MessageViewModel.onMessageViewModelReceiver.
 * messages() declares the one type it takes, and handlerMessage checks the type before casting, so
 * other objects are ignored.
 */
package com.yy.yinfu.room.messagecomponent

import android.os.Message
import com.yy.yinfu.room.api.entry.MessageEntry
import tv.athena.core.sly.MessageDispatcher

class `MessageViewModel$$SlyBinder`(
    private val target: MessageViewModel,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.Binder {
    override fun messages(): ArrayList<MessageDispatcher.MessageDef> =
        arrayListOf(MessageDispatcher.MessageDef(MessageEntry.Entry::class.java, true, false, 0L))

    override fun handlerMessage(msg: Message) {
        if (msg.obj is MessageEntry.Entry) {
            target.onMessageViewModelReceiver(msg.obj as MessageEntry.Entry)
        }
    }
}
