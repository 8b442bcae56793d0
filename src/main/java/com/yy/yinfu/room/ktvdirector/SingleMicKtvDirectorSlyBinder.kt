package com.yy.yinfu.room.ktvdirector

import android.os.Message
import com.yy.yinfu.room.ktvservice.message.RoomMike_OnGainMikeSucc_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMike_OnMikeChanged_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMike_OnQuiteMikeSucc_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMike_OnUpdateMikeList_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMv_OnMvStart_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMv_OnMvStop_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMv_OnMvSwitchNext_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMv_OnMyMvStart_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMv_OnMyMvStop_Msg
import tv.athena.core.message.MessageDispatcher

class `SingleMicKtvDirector$$SlyBinder` internal constructor(private val target: SingleMicKtvDirector, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.MessageBinder {
    override fun handlerMessage(message: Message?) {
        // A null message throws NullPointerException here. Each check below is a separate if, not
        // else-if, so an obj matching several types is delivered to each of those handlers in this
        // order.
        if (message!!.obj is RoomMv_OnMyMvStop_Msg) {
            target.onMyMvStop(message.obj as RoomMv_OnMyMvStop_Msg)
        }
        if (message.obj is RoomMike_OnQuiteMikeSucc_Msg) {
            target.onQuiteMikeSucc(message.obj as RoomMike_OnQuiteMikeSucc_Msg)
        }
        if (message.obj is RoomMv_OnMvSwitchNext_Msg) {
            target.onMvSwitchNext(message.obj as RoomMv_OnMvSwitchNext_Msg)
        }
        if (message.obj is RoomMike_OnMikeChanged_Msg) {
            target.onMikeChanged(message.obj as RoomMike_OnMikeChanged_Msg)
        }
        if (message.obj is RoomMv_OnMvStart_Msg) {
            target.onMvStart(message.obj as RoomMv_OnMvStart_Msg)
        }
        if (message.obj is RoomMv_OnMyMvStart_Msg) {
            target.onMyMvStart(message.obj as RoomMv_OnMyMvStart_Msg)
        }
        if (message.obj is RoomMike_OnUpdateMikeList_Msg) {
            target.onUpdateMikeList(message.obj as RoomMike_OnUpdateMikeList_Msg)
        }
        if (message.obj is RoomMv_OnMvStop_Msg) {
            target.onMvStop(message.obj as RoomMv_OnMvStop_Msg)
        }
        if (message.obj is RoomMike_OnGainMikeSucc_Msg) {
            target.onGainMikeSucc(message.obj as RoomMike_OnGainMikeSucc_Msg)
        }
    }
    
    /**
     * Lists the same nine message classes that handlerMessage routes, in the same order; keep the
     * two in step when a handler is added or removed. A new list is built on every call.
     */
    override fun messages(): ArrayList<MessageDispatcher.MessageInfo>? {

        val messages = arrayListOf<MessageDispatcher.MessageInfo>()

        messages.add(MessageDispatcher.MessageInfo(RoomMv_OnMyMvStop_Msg::class.java, true, false, 0))

        messages.add(MessageDispatcher.MessageInfo(RoomMike_OnQuiteMikeSucc_Msg::class.java, true, false, 0))

        messages.add(MessageDispatcher.MessageInfo(RoomMv_OnMvSwitchNext_Msg::class.java, true, false, 0))

        messages.add(MessageDispatcher.MessageInfo(RoomMike_OnMikeChanged_Msg::class.java, true, false, 0))

        messages.add(MessageDispatcher.MessageInfo(RoomMv_OnMvStart_Msg::class.java, true, false, 0))

        messages.add(MessageDispatcher.MessageInfo(RoomMv_OnMyMvStart_Msg::class.java, true, false, 0))

        messages.add(MessageDispatcher.MessageInfo(RoomMike_OnUpdateMikeList_Msg::class.java, true, false, 0))

        messages.add(MessageDispatcher.MessageInfo(RoomMv_OnMvStop_Msg::class.java, true, false, 0))

        messages.add(MessageDispatcher.MessageInfo(RoomMike_OnGainMikeSucc_Msg::class.java, true, false, 0))

        return messages
    }
    
}
