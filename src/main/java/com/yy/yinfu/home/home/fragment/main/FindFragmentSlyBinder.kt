/*
 * Connects FindFragment to MessageDispatcher: messages() lists the five event classes the fragment
 * handles, and handlerMessage passes each incoming object to the matching @MessageBinding method.
 * The handler names and event classes must stay the same as in FindFragment.
 */
package com.yy.yinfu.home.home.fragment.main

import android.os.Message
import com.yy.yinfu.home.api.event.SelectTabEvent
import com.yy.yinfu.home.assistant.model.Assistant_Msg
import com.yy.yinfu.usercenter.api.event.FollowEvent
import com.yy.yinfu.usercenter.api.event.UnFollowEvent
import com.yy.yinfu.utils.network.NetworkStateEvent
import tv.athena.core.sly.MessageDispatcher

class `FindFragment$$SlyBinder` internal constructor(private val target: FindFragment, private val messageDispatcher: MessageDispatcher) : MessageDispatcher.Binder {

    /**
     * Each event class is registered with the same arguments (true, false, 0L).
     */
    override fun messages(): ArrayList<MessageDispatcher.MessageDef> {
        val messageConfigs = ArrayList<MessageDispatcher.MessageDef>()
        messageConfigs.add(MessageDispatcher.MessageDef(Assistant_Msg::class.java, true, false, 0L))
        messageConfigs.add(MessageDispatcher.MessageDef(SelectTabEvent::class.java, true, false, 0L))
        messageConfigs.add(MessageDispatcher.MessageDef(FollowEvent::class.java, true, false, 0L))
        messageConfigs.add(MessageDispatcher.MessageDef(NetworkStateEvent::class.java, true, false, 0L))
        messageConfigs.add(MessageDispatcher.MessageDef(UnFollowEvent::class.java, true, false, 0L))
        return messageConfigs
    }

    /**
     * Each check is a separate if, so an object goes to every handler whose type it matches; an
     * object of any other type is dropped.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is Assistant_Msg) {
            target.updateMsgIcon(message.obj as Assistant_Msg)
        }
        if (message.obj is SelectTabEvent) {
            target.selectTab(message.obj as SelectTabEvent)
        }
        if (message.obj is FollowEvent) {
            target.onFollow(message.obj as FollowEvent)
        }
        if (message.obj is NetworkStateEvent) {
            target.onNetworkChange(message.obj as NetworkStateEvent)
        }
        if (message.obj is UnFollowEvent) {
            target.onUnFollow(message.obj as UnFollowEvent)
        }
    }
}
