package com.yy.yinfu.home.search.activity

import android.os.Message
import com.yy.yinfu.usercenter.api.event.FollowEvent
import com.yy.yinfu.usercenter.api.event.UnFollowEvent
import tv.athena.core.sly.SlyBridge

class `SearchActivity$$SlyBinder`(private val target: SearchActivity, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val messages = ArrayList<SlyBridge.MessageDef>()
        messages.add(SlyBridge.MessageDef(FollowEvent::class.java, true, false, 0L))
        messages.add(SlyBridge.MessageDef(UnFollowEvent::class.java, true, false, 0L))
        return messages
    }

    /**
     * Dispatch depends on the runtime type of message.obj. Any other object is ignored.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is FollowEvent) {
            target.onFollow(message.obj as FollowEvent)
        }
        if (message.obj is UnFollowEvent) {
            target.onUnFollow(message.obj as UnFollowEvent)
        }
    }
}
