package com.yy.yinfu.room.messagecomponent

import android.os.Message
import com.yy.yinfu.room.ktvservice.message.MikeChangedMsg
import com.yy.yinfu.room.ktvservice.message.SongChangedMsg
import tv.athena.core.message.MessageDispatcher
import java.util.ArrayList

// Routes dispatched messages to the matching IMessageComponentImpl handlers
 class `IMessageComponentImpl$$SlyBinder` : MessageDispatcher.MessageBinder {
private var target : IMessageComponentImpl
private var messageDispatcher: MessageDispatcher
constructor(t: IMessageComponentImpl, m: MessageDispatcher){
this.target = t
this.messageDispatcher = m
}
 /**
  * Every type listed here needs a matching branch in handlerMessage, or it is delivered and
  * dropped.
  */
 override fun messages(): ArrayList<MessageDispatcher.MessageRegistration> {
val regs = arrayListOf<MessageDispatcher.MessageRegistration>()

regs.add(MessageDispatcher.MessageRegistration(SongChangedMsg::class.java, true, false, 0))
regs.add(MessageDispatcher.MessageRegistration(MikeChangedMsg::class.java, true, false, 0))
return regs
}
 /**
  * Dispatch is by the runtime type of msg.obj; other objects are ignored.
  */
 override fun handlerMessage(msg: Message) {
val event = msg.obj 
if (event is SongChangedMsg){
target?.onSongChangedRecevice(event)
}
if (event is MikeChangedMsg){
target?.onMikeChangedRecevice(event)
}
}
}
