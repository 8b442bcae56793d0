/*
 * Each call hands the axis framework a new RoomNavigatorService as the IRoomCardManagerService.
 */
package com.yy.yinfu.room.api

import com.yy.yinfu.room.RoomNavigatorService
import tv.athena.core.axis.AxisBinder

class `IRoomCardManagerService$$AxisBinder` : AxisBinder<IRoomCardManagerService> {
    override fun buildAxisPoint(clazz: Class<IRoomCardManagerService>): IRoomCardManagerService {
        return RoomNavigatorService()
    }
}
