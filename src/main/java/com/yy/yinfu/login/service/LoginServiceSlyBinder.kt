/*
 * Binder that Sly's MessageDispatcher uses for a subscribed LoginService. messages() declares the
 * three auth event classes to deliver. handlerMessage() casts each Message's obj back to its class
 * and calls the matching loginEvent overload.
 */
package com.yy.yinfu.login.service

import android.os.Message
import tv.athena.auth.api.event.KickOutEvent
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.sly.MessageDispatcher

class `LoginService$$SlyBinder` internal constructor(private val target: LoginService, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.Binder {


    override fun messages(): ArrayList<MessageDispatcher.MessageDef> {
        val tmp: ArrayList<MessageDispatcher.MessageDef> = ArrayList()
        // The same flag values and 0 are used for all three event classes.
        tmp.add(MessageDispatcher.MessageDef(LoginSuccessEvent::class.java, true, false, 0))
        tmp.add(MessageDispatcher.MessageDef(KickOutEvent::class.java, true, false, 0))
        tmp.add(MessageDispatcher.MessageDef(LogoutEvent::class.java, true, false, 0))
        return tmp
    }


    /**
     * The checks are independent ifs, so an obj of any other type is ignored. The static type of
     * each cast selects the loginEvent overload.
     */
    override fun handlerMessage(msg: Message) {
        if (msg.obj is LoginSuccessEvent) {
            target.loginEvent(msg.obj as LoginSuccessEvent)
        }
        if (msg.obj is KickOutEvent) {
            target.loginEvent(msg.obj as KickOutEvent)
        }
        if (msg.obj is LogoutEvent) {
            target.loginEvent(msg.obj as LogoutEvent)
        }

    }


}
