/*
 * Routes two bus messages to a MikeSeatLayer. messages() declares the MV playing-info and
 * mike-change event classes, and handlerMessage checks the type of the payload in msg.obj and
 * calls the target's matching handler. A payload of any other type is dropped.
 */
package com.yy.yinfu.room.biz.roommike.ui

import android.os.Message
import com.yy.yinfu.room.ktvservice.event.MikeChangedMsg
import com.yy.yinfu.room.ktvservice.event.MvPlayingInfoEvent
import tv.athena.core.sly.MessageDispatcher

class `MikeSeatLayer$$SlyBinder`(
    private val target: MikeSeatLayer,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.Binder {
    override fun messages(): ArrayList<MessageDispatcher.MessageDef> = arrayListOf(
        MessageDispatcher.MessageDef(MvPlayingInfoEvent::class.java, true, false, 0L),
        MessageDispatcher.MessageDef(MikeChangedMsg::class.java, true, false, 0L))

    override fun handlerMessage(msg: Message) {
        when (val event = msg.obj) {
            is MvPlayingInfoEvent -> target.onUpdatePlayingInfo(event)
            is MikeChangedMsg -> target.onMikeChanged(event)
        }
    }
}
