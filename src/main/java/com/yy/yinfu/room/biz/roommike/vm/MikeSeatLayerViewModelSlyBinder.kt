/*
 * Routes UpdateMikeListMsg and MikeChangedMsg from the bus to MikeSeatLayerViewModel's two
 * handlers by the payload's type. messages() declares the same two classes, and a payload of any
 * other type is dropped.
 */
package com.yy.yinfu.room.biz.roommike.vm

import android.os.Message
import com.yy.yinfu.room.ktvservice.event.MikeChangedMsg
import com.yy.yinfu.room.ktvservice.event.UpdateMikeListMsg
import tv.athena.core.sly.MessageDispatcher

class `MikeSeatLayerViewModel$$SlyBinder`(
    private val target: MikeSeatLayerViewModel,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.Binder {
    override fun messages(): ArrayList<MessageDispatcher.MessageDef> = arrayListOf(
        MessageDispatcher.MessageDef(UpdateMikeListMsg::class.java, true, false, 0L),
        MessageDispatcher.MessageDef(MikeChangedMsg::class.java, true, false, 0L))

    override fun handlerMessage(msg: Message) {
        when (val event = msg.obj) {
            is UpdateMikeListMsg -> target.onUpdateMikeList(event)
            is MikeChangedMsg -> target.onMikeChanged(event)
        }
    }
}
