/*
 * Builds a new MvServiceImpl each time the Axis framework asks for an IMvService.
 */
package com.yy.yinfu.room.mv

import tv.athena.core.axis.AxisBinder

class `IMvService$$AxisBinder` : AxisBinder<IMvService> {
    override fun buildAxisPoint(clazz: Class<IMvService>): IMvService {
        return MvServiceImpl()
    }
}
