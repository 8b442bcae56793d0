/*
 * Builds a new MikeServiceImpl each time the Axis framework asks for an IMikeService.
 */
package com.yy.yinfu.room.mike

import tv.athena.core.axis.AxisBinder

class `IMikeService$$AxisBinder` : AxisBinder<IMikeService> {
    override fun buildAxisPoint(clazz: Class<IMikeService>): IMikeService {
        return MikeServiceImpl()
    }
}
