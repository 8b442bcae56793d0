/*
 * Sly makes one dispatcher per subscriber and sets binder before any message arrives. takes
 * filters messages by the binder's declared types, and dispatch queues the delivery.
 */
package tv.athena.core.sly

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Delivers the messages of one subscriber through its generated `X$$SlyBinder`; each message
 * goes to the subscriber on the main thread.
 */
class MessageDispatcher {
    private val handler = Handler(Looper.getMainLooper())
    lateinit var binder: Binder

    interface Binder {
        fun messages(): ArrayList<MessageDef>
        fun handlerMessage(msg: Message)
    }

    /** A message type the subscriber takes: the main-thread, sticky and delay options as generated. */
    class MessageDef(val clazz: Class<*>, val mainThread: Boolean, val sticky: Boolean, val delay: Long)

    /**
     * isInstance lets subclasses of a declared type match, and messages() is built again on every
     * call.
     */
    fun takes(message: Any) = binder.messages().any { it.clazz.isInstance(message) }

    fun dispatch(message: Any) {
        // handlerMessage always runs later on the main looper, even when dispatch is called from
        // the main thread; the Handler is made on that looper, so the dispatcher can be built on
        // any thread.
        handler.post { binder.handlerMessage(Message.obtain().apply { obj = message }) }
    }
}
