/*
 * Each call builds a new FollowRoomService and hands it to the axis framework as
 * IRoomFollowService.
 */
package com.yy.yinfu.room.api.follow

import com.yy.yinfu.room.biz.roominfo.service.FollowRoomService
import tv.athena.core.axis.AxisBinder

class `IRoomFollowService$$AxisBinder` : AxisBinder<IRoomFollowService> {
    override fun buildAxisPoint(clazz: Class<IRoomFollowService>): IRoomFollowService {
        return FollowRoomService()
    }
}
