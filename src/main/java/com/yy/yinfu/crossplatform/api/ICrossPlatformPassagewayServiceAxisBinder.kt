/*
 * Supplies the axis framework with a new CrossPlatformPassagewayService each time buildAxisPoint
 * is asked for an ICrossPlatformPassagewayService.
 */
package com.yy.yinfu.crossplatform.api

import com.yy.yinfu.crossplatform.CrossPlatformPassagewayService
import tv.athena.core.axis.AxisBinder

class `ICrossPlatformPassagewayService$$AxisBinder` : AxisBinder<ICrossPlatformPassagewayService> {
    override fun buildAxisPoint(clazz: Class<ICrossPlatformPassagewayService>): ICrossPlatformPassagewayService {
        return CrossPlatformPassagewayService()
    }
}
