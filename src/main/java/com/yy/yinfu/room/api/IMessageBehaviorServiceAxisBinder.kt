/*
 * Supplies the message behavior interface by building a new IMessageComponentImpl on each
 * buildAxisPoint call.
 */
package com.yy.yinfu.room.api

import com.yy.yinfu.room.messagecomponent.IMessageComponentImpl
import tv.athena.core.axis.AxisBinder

class `IMessageBehaviorService$$AxisBinder`: AxisBinder<IMessageBehaviorService> {
    override fun buildAxisPoint(clazz: Class<IMessageBehaviorService>): IMessageBehaviorService {
        return IMessageComponentImpl()
    }

}
