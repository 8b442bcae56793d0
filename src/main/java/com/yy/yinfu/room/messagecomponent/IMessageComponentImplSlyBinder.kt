/*
 * Connects the Sly dispatcher to IMessageComponentImpl. messages declares the two event classes it
 * wants, and handlerMessage passes each delivered object to the handler for its type.
 */
package com.yy.yinfu.room.messagecomponent

import android.os.Message
import com.yy.yinfu.room.ktvservice.event.MikeChangedMsg
import com.yy.yinfu.room.ktvservice.event.SongChangedMsg
import tv.athena.core.sly.MessageDispatcher
import java.util.ArrayList

// Routes dispatched messages to the matching IMessageComponentImpl handlers
 class `IMessageComponentImpl$$SlyBinder` : MessageDispatcher.Binder {
private var target : IMessageComponentImpl
private var messageDispatcher: MessageDispatcher
constructor(target: IMessageComponentImpl, messageDispatcher: MessageDispatcher){
this.target = target
this.messageDispatcher = messageDispatcher
}
 override fun messages(): ArrayList<MessageDispatcher.MessageDef> {
val regs = arrayListOf<MessageDispatcher.MessageDef>()

regs.add(MessageDispatcher.MessageDef(SongChangedMsg::class.java, true, false, 0L))
regs.add(MessageDispatcher.MessageDef(MikeChangedMsg::class.java, true, false, 0L))
return regs
}
 /**
  * Checks msg.obj by type and calls the matching handler; any other object is ignored.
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
