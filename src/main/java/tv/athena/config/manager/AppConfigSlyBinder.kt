/*
 * Connects AppConfig to Sly. It declares that AppConfig takes ConfigChangedEvent on the main
 * thread, not sticky and with no delay, and it hands each delivered event to onRefreshConfigEvent.
 * Sly finds this class by its `$$SlyBinder` name and builds it with the target and its dispatcher.
 */
package tv.athena.config.manager

import android.os.Message
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.core.sly.MessageDispatcher

class `AppConfig$$SlyBinder` internal constructor(private val target: AppConfig, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.Binder {

    override fun messages(): ArrayList<MessageDispatcher.MessageDef> {
        val tmp: ArrayList<MessageDispatcher.MessageDef> = ArrayList()
        tmp.add(MessageDispatcher.MessageDef(ConfigChangedEvent::class.java, true, false, 0))
        return tmp
    }

    override fun handlerMessage(msg: Message) {
        if (msg.obj is ConfigChangedEvent) {
            target.onRefreshConfigEvent(msg.obj as ConfigChangedEvent)
        }
    }
}
