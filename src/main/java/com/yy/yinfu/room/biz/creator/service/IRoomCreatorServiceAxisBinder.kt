/*
 * Each call builds a new RoomCreatorService and hands it to the axis framework as
 * IRoomCreatorService.
 */
package com.yy.yinfu.room.biz.creator.service

import tv.athena.core.axis.AxisBinder

class `IRoomCreatorService$$AxisBinder` : AxisBinder<IRoomCreatorService> {
    override fun buildAxisPoint(clazz: Class<IRoomCreatorService>): IRoomCreatorService {
        return RoomCreatorService()
    }
}
