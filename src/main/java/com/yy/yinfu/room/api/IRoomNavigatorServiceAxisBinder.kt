/*
 * Each call builds a new RoomNavigatorService to act as IRoomNavigatorService for the axis
 * framework.
 */
package com.yy.yinfu.room.api

import com.yy.yinfu.room.RoomNavigatorService
import tv.athena.core.axis.AxisBinder

class `IRoomNavigatorService$$AxisBinder` : AxisBinder<IRoomNavigatorService> {
    override fun buildAxisPoint(clazz: Class<IRoomNavigatorService>): IRoomNavigatorService {
        return RoomNavigatorService()
    }
}
