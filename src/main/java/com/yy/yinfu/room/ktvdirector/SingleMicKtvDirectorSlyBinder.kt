/*
 * Routes Sly bus messages to one SingleMicKtvDirector and declares which event classes it takes.
 * messages() registers nine event classes; handlerMessage tests message.obj against the same nine
 * classes, in the same order, and casts it to call the matching director handler. A class added to
 * only one of the two methods is either never registered or never delivered.
 */
package com.yy.yinfu.room.ktvdirector

import android.os.Message
import com.yy.yinfu.room.ktvservice.event.GainMikeSuccMsg
import com.yy.yinfu.room.ktvservice.event.MikeChangedMsg
import com.yy.yinfu.room.ktvservice.event.QuiteMikeSuccMsg
import com.yy.yinfu.room.ktvservice.event.UpdateMikeListMsg
import com.yy.yinfu.room.ktvservice.event.MvPlayEvent
import com.yy.yinfu.room.ktvservice.event.MvStopEvent
import com.yy.yinfu.room.ktvservice.event.MvPauseEvent
import com.yy.yinfu.room.ktvservice.event.MvSingingEvent
import com.yy.yinfu.room.ktvservice.event.MvSecondaryEvent
import tv.athena.core.sly.MessageDispatcher

/**
 * Each binder serves a single director instance, and every message it accepts goes to that target.
 */
class `SingleMicKtvDirector$$SlyBinder` internal constructor(private val target: SingleMicKtvDirector, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.Binder {
    /**
     * An obj of none of the nine types, or a null obj, fails every check and nothing is called.
     */
    override fun handlerMessage(message: Message) {
        // Each check below is a separate if, not else-if, so an obj matching several types is
        // delivered to each of those handlers in this
        // order.
        if (message.obj is MvSecondaryEvent) {
            target.onMyMvStop(message.obj as MvSecondaryEvent)
        }
        if (message.obj is QuiteMikeSuccMsg) {
            target.onQuiteMikeSucc(message.obj as QuiteMikeSuccMsg)
        }
        if (message.obj is MvPauseEvent) {
            target.onMvSwitchNext(message.obj as MvPauseEvent)
        }
        if (message.obj is MikeChangedMsg) {
            target.onMikeChanged(message.obj as MikeChangedMsg)
        }
        if (message.obj is MvPlayEvent) {
            target.onMvStart(message.obj as MvPlayEvent)
        }
        if (message.obj is MvSingingEvent) {
            target.onMyMvStart(message.obj as MvSingingEvent)
        }
        if (message.obj is UpdateMikeListMsg) {
            target.onUpdateMikeList(message.obj as UpdateMikeListMsg)
        }
        if (message.obj is MvStopEvent) {
            target.onMvStop(message.obj as MvStopEvent)
        }
        if (message.obj is GainMikeSuccMsg) {
            target.onGainMikeSucc(message.obj as GainMikeSuccMsg)
        }
    }
    
    /**
     * A new list is built on every call. All nine entries pass the same three trailing arguments,
     * so every event class is registered the same way.
     */
    override fun messages(): ArrayList<MessageDispatcher.MessageDef> {

        val messages = arrayListOf<MessageDispatcher.MessageDef>()

        messages.add(MessageDispatcher.MessageDef(MvSecondaryEvent::class.java, true, false, 0L))

        messages.add(MessageDispatcher.MessageDef(QuiteMikeSuccMsg::class.java, true, false, 0L))

        messages.add(MessageDispatcher.MessageDef(MvPauseEvent::class.java, true, false, 0L))

        messages.add(MessageDispatcher.MessageDef(MikeChangedMsg::class.java, true, false, 0L))

        messages.add(MessageDispatcher.MessageDef(MvPlayEvent::class.java, true, false, 0L))

        messages.add(MessageDispatcher.MessageDef(MvSingingEvent::class.java, true, false, 0L))

        messages.add(MessageDispatcher.MessageDef(UpdateMikeListMsg::class.java, true, false, 0L))

        messages.add(MessageDispatcher.MessageDef(MvStopEvent::class.java, true, false, 0L))

        messages.add(MessageDispatcher.MessageDef(GainMikeSuccMsg::class.java, true, false, 0L))

        return messages
    }
    
}
