/*
 * Connects GenerallyThirdPartPassageway to the Sly message dispatcher: it declares LoginEvent as
 * the one message the target listens for and forwards each such message to loginEventListener.
 */
package com.yy.yinfu.crossplatform.cppassageway.passageway

import android.os.Message
import com.yy.yinfu.login.api.base.LoginEvent
import tv.athena.core.sly.MessageDispatcher

class `GenerallyThirdPartPassageway$$SlyBinder` internal constructor(private val target: GenerallyThirdPartPassageway, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.Binder {

    override fun messages(): ArrayList<MessageDispatcher.MessageDef> {
        val tmp: ArrayList<MessageDispatcher.MessageDef> = ArrayList()
        tmp.add(MessageDispatcher.MessageDef(LoginEvent::class.java, true, false, 0))
        return tmp
    }

    override fun handlerMessage(msg: Message) {
        // A message whose obj is not a LoginEvent is ignored.
        if (msg.obj is LoginEvent) {
            target.loginEventListener(msg.obj as LoginEvent)
        }
    }
}
