/*
 * Connects SearchActivity to the message dispatcher. messages declares the two event types the
 * activity handles, and handlerMessage sends each delivered message to onFollow or onUnFollow by
 * the runtime type of its payload. Payloads of any other type are ignored.
 */
package com.yy.yinfu.home.search.activity

import android.os.Message
import com.yy.yinfu.usercenter.api.event.FollowEvent
import com.yy.yinfu.usercenter.api.event.UnFollowEvent
import tv.athena.core.sly.MessageDispatcher

class `SearchActivity$$SlyBinder`(private val target: SearchActivity, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.Binder {

    override fun messages(): ArrayList<MessageDispatcher.MessageDef> {
        val messages = ArrayList<MessageDispatcher.MessageDef>()
        messages.add(MessageDispatcher.MessageDef(FollowEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageDef(UnFollowEvent::class.java, true, false, 0L))
        return messages
    }

    override fun handlerMessage(message: Message) {
        if (message.obj is FollowEvent) {
            target.onFollow(message.obj as FollowEvent)
        }
        if (message.obj is UnFollowEvent) {
            target.onUnFollow(message.obj as UnFollowEvent)
        }
    }
}
