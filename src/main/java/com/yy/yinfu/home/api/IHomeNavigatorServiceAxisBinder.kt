/*
 * Gives the axis framework a new HomeNavigatorService whenever buildAxisPoint asks for
 * IHomeNavigatorService.
 */
package com.yy.yinfu.home.api

import com.yy.yinfu.home.HomeNavigatorService
import tv.athena.core.axis.AxisBinder

class `IHomeNavigatorService$$AxisBinder` : AxisBinder<IHomeNavigatorService> {
    override fun buildAxisPoint(clazz: Class<IHomeNavigatorService>): IHomeNavigatorService {
        return HomeNavigatorService()
    }
}
