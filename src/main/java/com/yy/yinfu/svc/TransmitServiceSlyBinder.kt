/*
 * Feeds Sly events to a TransmitService. messages declares the three event classes it wants, and
 * handlerMessage routes each delivered message to the matching @MessageBinding method by the
 * runtime type of its obj.
 */
package com.yy.yinfu.svc

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.athena.service.api.event.BroadcastEvent
import tv.athena.service.api.event.ConnectStatusEvent
import tv.athena.service.api.event.UnicastEvent
import java.util.ArrayList

class `TransmitService$$SlyBinder` internal constructor(private val target:TransmitService,
                               private val messageDispatcher:MessageDispatcher):MessageDispatcher.Binder {

    override fun messages(): java.util.ArrayList<MessageDispatcher.MessageDef> {

        val list = ArrayList<MessageDispatcher.MessageDef>()
        // A class added here also needs a branch in handlerMessage, or its events arrive and are
        // dropped.
        list.add(MessageDispatcher.MessageDef(UnicastEvent::class.java, true, false, 0L))
        list.add(MessageDispatcher.MessageDef(BroadcastEvent::class.java, true, false, 0L))
        list.add(MessageDispatcher.MessageDef(ConnectStatusEvent::class.java, true, false, 0L))
        return list

    }

    /**
     * Each type is checked on its own; an obj of any other type, or null, is ignored.
     */
    override fun handlerMessage(message: Message) {

        if(message.obj is UnicastEvent) {
            target.onReceiveUnicastMessage(message.obj as UnicastEvent)
        }
        if(message.obj is BroadcastEvent) {
            target.onReceiveBroadcast(message.obj as BroadcastEvent)
        }
        if(message.obj is ConnectStatusEvent) {
            target.onServiceStateEvent(message.obj as ConnectStatusEvent)
        }
    }

}
