/*
 * Subscribes MySongFriendActivity to the Sly dispatcher for FollowEvent and UnFollowEvent and
 * routes each message to onFollow or onUnFollow by the type of its obj.
 */
package com.yy.yinfu.home.find.activity

import android.os.Message
import com.yy.yinfu.usercenter.api.event.FollowEvent
import com.yy.yinfu.usercenter.api.event.UnFollowEvent
import tv.athena.core.sly.MessageDispatcher

class `MySongFriendActivity$$SlyBinder`(private val target: MySongFriendActivity, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.Binder {

    override fun messages(): ArrayList<MessageDispatcher.MessageDef> {
        val messages = ArrayList<MessageDispatcher.MessageDef>()
        messages.add(MessageDispatcher.MessageDef(FollowEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageDef(UnFollowEvent::class.java, true, false, 0L))
        return messages
    }

    override fun handlerMessage(msg: Message) {
        // The two checks are independent; an obj of neither type is ignored.
        if (msg.obj is FollowEvent) {
            target.onFollow(msg.obj as FollowEvent)
        }
        if (msg.obj is UnFollowEvent) {
            target.onUnFollow(msg.obj as UnFollowEvent)
        }
    }
}
