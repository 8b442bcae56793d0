/*
 * Forwards each AppLifeEvent on the bus to HeartBeatReport's appLifeEvent. messages() declares
 * only that class, any other payload is dropped, and nothing is filtered by the event's content.
 */
package com.yy.yinfu.room.hiido

import android.os.Message
import com.yy.yinfu.arch.app.AppLifeEvent
import tv.athena.core.sly.MessageDispatcher

class `HeartBeatReport$$SlyBinder`(
    private val target: HeartBeatReport,
    private val messageDispatcher: MessageDispatcher
) : MessageDispatcher.Binder {
    override fun messages(): ArrayList<MessageDispatcher.MessageDef> =
        arrayListOf(MessageDispatcher.MessageDef(AppLifeEvent::class.java, true, false, 0L))

    override fun handlerMessage(msg: Message) {
        if (msg.obj is AppLifeEvent) {
            target.appLifeEvent(msg.obj as AppLifeEvent)
        }
    }
}
