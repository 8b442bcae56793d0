/*
 * Routes four bus messages to a BottomButtonBarController. A gained or quit mic goes to onJoinMic
 * or onLeaveMic, a flower event to onFlowerReceiver, and a bar request such as the share button's
 * to onBottomBarRecevice. messages() declares the same four classes, and handlerMessage drops a
 * payload of any other type.
 */
package com.yy.yinfu.room.bottombuttonbar

import android.os.Message
import com.yy.yinfu.room.api.gift.FlowerMessageEvent
import com.yy.yinfu.room.bottombuttonbar.event.BottomButtonBarEvent
import com.yy.yinfu.room.ktvservice.event.GainMikeSuccMsg
import com.yy.yinfu.room.ktvservice.event.QuiteMikeSuccMsg
import tv.athena.core.sly.MessageDispatcher

class `BottomButtonBarController$$SlyBinder`(
    private val target: BottomButtonBarController,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.Binder {
    override fun messages(): ArrayList<MessageDispatcher.MessageDef> = arrayListOf(
        MessageDispatcher.MessageDef(GainMikeSuccMsg::class.java, true, false, 0L),
        MessageDispatcher.MessageDef(QuiteMikeSuccMsg::class.java, true, false, 0L),
        MessageDispatcher.MessageDef(FlowerMessageEvent::class.java, true, false, 0L),
        MessageDispatcher.MessageDef(BottomButtonBarEvent::class.java, true, false, 0L)
    )

    override fun handlerMessage(msg: Message) {
        when (val event = msg.obj) {
            is GainMikeSuccMsg -> target.onJoinMic(event)
            is QuiteMikeSuccMsg -> target.onLeaveMic(event)
            is FlowerMessageEvent -> target.onFlowerReceiver(event)
            is BottomButtonBarEvent -> target.onBottomBarRecevice(event)
        }
    }
}
