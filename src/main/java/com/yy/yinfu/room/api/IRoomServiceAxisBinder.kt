/*
 * Each call builds a new RoomService and hands it to the axis framework as IRoomService.
 */
package com.yy.yinfu.room.api

import com.yy.yinfu.room.RoomService
import tv.athena.core.axis.AxisBinder

class `IRoomService$$AxisBinder` : AxisBinder<IRoomService> {
    override fun buildAxisPoint(clazz: Class<IRoomService>): IRoomService {
        return RoomService()
    }
}
