/*
 * Routes Sly messages to MediaLayer. NetworkStateEvent is the only message it declares. Each
 * NetworkStateEvent found in msg.obj goes to onNetworkChange, and any other object is ignored.
 */
package com.yy.yinfu.room.biz.media

import android.os.Message
import com.yy.yinfu.utils.network.NetworkStateEvent
import tv.athena.core.sly.MessageDispatcher

class `MediaLayer$$SlyBinder`(
    private val target: MediaLayer,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.Binder {
    override fun messages(): ArrayList<MessageDispatcher.MessageDef> = arrayListOf(
        MessageDispatcher.MessageDef(NetworkStateEvent::class.java, true, false, 0L))

    override fun handlerMessage(msg: Message) {
        if (msg.obj is NetworkStateEvent) {
            target.onNetworkChange(msg.obj as NetworkStateEvent)
        }
    }
}
