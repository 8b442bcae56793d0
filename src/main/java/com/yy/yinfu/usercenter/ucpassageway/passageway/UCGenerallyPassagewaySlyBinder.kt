/*
 * Connects a UCGenerallyPassageway to the Sly MessageDispatcher. messages() declares the two event
 * classes it listens for, and handlerMessage() routes each delivered message object to the
 * matching followEvent overload on the target.
 */
package com.yy.yinfu.usercenter.ucpassageway.passageway

import android.os.Message
import com.yy.yinfu.usercenter.api.event.FollowEvent
import com.yy.yinfu.usercenter.api.event.UnFollowEvent
import tv.athena.core.sly.MessageDispatcher
import java.util.ArrayList

class `UCGenerallyPassageway$$SlyBinder`(private val target: UCGenerallyPassageway, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.Binder {

    override fun messages(): ArrayList<MessageDispatcher.MessageDef> {
        val messages: ArrayList<MessageDispatcher.MessageDef> = arrayListOf()

        messages.add(MessageDispatcher.MessageDef(
                UnFollowEvent::class.java, true, false, 0L))

        messages.add(MessageDispatcher.MessageDef(
                FollowEvent::class.java,true,false,0L))

        return messages
    }

    override fun handlerMessage(message: Message) {
        val data = message.obj
        // The type checks pick the overload; a message whose object is neither event type is
        // ignored.
        if (data is UnFollowEvent) target.followEvent(data)
        if (data is FollowEvent) target.followEvent(data)
    }

}
