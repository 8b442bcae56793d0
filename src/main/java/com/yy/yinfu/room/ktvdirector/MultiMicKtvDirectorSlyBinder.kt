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
import java.util.ArrayList
import tv.athena.core.c.b
import tv.athena.core.c.b.a_2
import tv.athena.core.c.b.b_2

/**
 * Routes the message types listed in messages() to the MultiMicKtvDirector handlers. Each entry
 * there needs a matching branch in handlerMessage.
 */
class `MultiMicKtvDirector$$SlyBinder` internal constructor(private var target: MultiMicKtvDirector, private var messageDispatcher: b) : b_2 {
    override fun messages(): ArrayList<a_2> {
        var messages = ArrayList<a_2>()
        // All nine entries use the same arguments (true, false, 0). A new entry should keep them
        // unless it means to differ.
        messages.add(a_2(RoomMike_OnGainMikeSucc_Msg::class.java, true, false, 0))
        messages.add(a_2(RoomMv_OnMvStart_Msg::class.java, true, false, 0))
        messages.add(a_2(RoomMike_OnQuiteMikeSucc_Msg::class.java, true, false, 0))
        messages.add(a_2(RoomMv_OnMvSwitchNext_Msg::class.java, true, false, 0))
        messages.add(a_2(RoomMike_OnUpdateMikeList_Msg::class.java, true, false, 0))
        messages.add(a_2(RoomMv_OnMyMvStop_Msg::class.java, true, false, 0))
        messages.add(a_2(RoomMv_OnMyMvStart_Msg::class.java, true, false, 0))
        messages.add(a_2(RoomMv_OnMvStop_Msg::class.java, true, false, 0))
        messages.add(a_2(RoomMike_OnMikeChanged_Msg::class.java, true, false, 0))
        return messages
    }

    /**
     * The checks are independent ifs, not else-ifs, so an object matching several types reaches
     * every matching handler. A message type with no branch here is silently dropped.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is RoomMike_OnGainMikeSucc_Msg) {
            target.onGainMikeSucc((message.obj as RoomMike_OnGainMikeSucc_Msg))
        }
        if (message.obj is RoomMv_OnMvStart_Msg) {
            target.onMvStart((message.obj as RoomMv_OnMvStart_Msg))
        }
        if (message.obj is RoomMike_OnQuiteMikeSucc_Msg) {
            target.onQuiteMikeSucc((message.obj as RoomMike_OnQuiteMikeSucc_Msg))
        }
        if (message.obj is RoomMv_OnMvSwitchNext_Msg) {
            target.onMvSwitchNext((message.obj as RoomMv_OnMvSwitchNext_Msg))
        }
        if (message.obj is RoomMike_OnUpdateMikeList_Msg) {
            target.onUpdateMikeList((message.obj as RoomMike_OnUpdateMikeList_Msg))
        }
        if (message.obj is RoomMv_OnMyMvStop_Msg) {
            target.onMyMvStop((message.obj as RoomMv_OnMyMvStop_Msg))
        }
        if (message.obj is RoomMv_OnMyMvStart_Msg) {
            target.onMyMvStart((message.obj as RoomMv_OnMyMvStart_Msg))
        }
        if (message.obj is RoomMv_OnMvStop_Msg) {
            target.onMvStop((message.obj as RoomMv_OnMvStop_Msg))
        }
        if (message.obj is RoomMike_OnMikeChanged_Msg) {
            target.onMikeChanged((message.obj as RoomMike_OnMikeChanged_Msg))
        }
    }
}
