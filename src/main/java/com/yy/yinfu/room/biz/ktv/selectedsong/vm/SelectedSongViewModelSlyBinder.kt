/*
 * Routes Sly messages to SelectedSongViewModel. SongChangedMsg is the only message it declares. On
 * delivery it passes a SongChangedMsg found in msg.obj to onSongChanged and ignores any other
 * object.
 */
package com.yy.yinfu.room.biz.ktv.selectedsong.vm

import android.os.Message
import com.yy.yinfu.room.ktvservice.event.SongChangedMsg
import tv.athena.core.sly.MessageDispatcher

class `SelectedSongViewModel$$SlyBinder`(
    private val target: SelectedSongViewModel,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.Binder {
    override fun messages(): ArrayList<MessageDispatcher.MessageDef> =
        arrayListOf(MessageDispatcher.MessageDef(SongChangedMsg::class.java, true, false, 0L))

    override fun handlerMessage(msg: Message) {
        (msg.obj as? SongChangedMsg)?.let { target.onSongChanged(it) }
    }
}
