/*
 * Each call builds a new RoomFoundationService to serve as IRoomApiService for the axis framework.
 */
package com.yy.yinfu.room.api.foundation

import com.yy.yinfu.room.foundation.RoomFoundationService
import tv.athena.core.axis.AxisBinder

class `IRoomApiService$$AxisBinder` : AxisBinder<IRoomApiService> {
    override fun buildAxisPoint(clazz: Class<IRoomApiService>): IRoomApiService {
        return RoomFoundationService()
    }
}
