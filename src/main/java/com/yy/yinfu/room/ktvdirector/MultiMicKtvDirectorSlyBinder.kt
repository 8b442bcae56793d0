/*
 * Connects MultiMicKtvDirector to the Sly MessageDispatcher. messages() declares the event classes
 * the director listens for. handlerMessage routes each delivered android.os.Message to the
 * matching director method, chosen by the runtime type of its obj. The binder keeps the director
 * and dispatcher it was constructed with.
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
import java.util.ArrayList
import tv.athena.core.sly.MessageDispatcher

class `MultiMicKtvDirector$$SlyBinder` internal constructor(private var target: MultiMicKtvDirector, private var messageDispatcher: MessageDispatcher) : MessageDispatcher.Binder {
    /**
     * Builds a fresh list on every call with one MessageDef per handled class, each with the same
     * flags: true, false and 0L. A new event class needs an entry here and a matching branch in
     * handlerMessage before it is routed.
     */
    override fun messages(): ArrayList<MessageDispatcher.MessageDef> {
        var messages = ArrayList<MessageDispatcher.MessageDef>()
        messages.add(MessageDispatcher.MessageDef(GainMikeSuccMsg::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageDef(MvPlayEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageDef(QuiteMikeSuccMsg::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageDef(MvPauseEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageDef(UpdateMikeListMsg::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageDef(MvSecondaryEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageDef(MvSingingEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageDef(MvStopEvent::class.java, true, false, 0L))
        messages.add(MessageDispatcher.MessageDef(MikeChangedMsg::class.java, true, false, 0L))
        return messages
    }

    /**
     * Each class is tested with a separate if rather than else-if, so every matching branch runs.
     * An obj that is null, or of an unlisted type, matches no branch and is dropped.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is GainMikeSuccMsg) {
            target.onGainMikeSucc((message.obj as GainMikeSuccMsg))
        }
        // MvPlayEvent goes to onMvStart, which chooses between owner playback and prepare-only.
        if (message.obj is MvPlayEvent) {
            target.onMvStart((message.obj as MvPlayEvent))
        }
        if (message.obj is QuiteMikeSuccMsg) {
            target.onQuiteMikeSucc((message.obj as QuiteMikeSuccMsg))
        }
        // The event and handler names don't line up: MvPauseEvent goes to onMvSwitchNext,
        // MvSecondaryEvent to onMyMvStop, and MvSingingEvent to onMyMvStart.
        if (message.obj is MvPauseEvent) {
            target.onMvSwitchNext((message.obj as MvPauseEvent))
        }
        if (message.obj is UpdateMikeListMsg) {
            target.onUpdateMikeList((message.obj as UpdateMikeListMsg))
        }
        if (message.obj is MvSecondaryEvent) {
            target.onMyMvStop((message.obj as MvSecondaryEvent))
        }
        if (message.obj is MvSingingEvent) {
            target.onMyMvStart((message.obj as MvSingingEvent))
        }
        if (message.obj is MvStopEvent) {
            target.onMvStop((message.obj as MvStopEvent))
        }
        // MikeChangedMsg goes to onMikeChanged, which acts only when the message's uid is the
        // logged-in user.
        if (message.obj is MikeChangedMsg) {
            target.onMikeChanged((message.obj as MikeChangedMsg))
        }
    }
}
