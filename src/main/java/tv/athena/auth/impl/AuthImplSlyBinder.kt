/*
 * Routes bus messages to AuthImpl: it declares interest only in ConnectStatusEvent and forwards
 * each such message object to onConnectStatus.
 */
package tv.athena.auth.impl

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import tv.athena.service.api.event.ConnectStatusEvent

class `AuthImpl$$SlyBinder` internal constructor(private val target: AuthImpl, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.Binder {

    override fun messages(): ArrayList<MessageDispatcher.MessageDef> {
        val tmp: ArrayList<MessageDispatcher.MessageDef> = ArrayList()
        tmp.add(MessageDispatcher.MessageDef(ConnectStatusEvent::class.java, true, false, 0))
        return tmp
    }

    override fun handlerMessage(msg: Message) {
        // The type check skips any message whose object is not a ConnectStatusEvent.
        if (msg.obj is ConnectStatusEvent) {
            target.onConnectStatus(msg.obj as ConnectStatusEvent)
        }
    }
}
