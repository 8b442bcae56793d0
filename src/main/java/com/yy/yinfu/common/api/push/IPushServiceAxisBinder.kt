/*
 * Builds the IPushService implementation for the service framework: a new PushService on each
 * call.
 */
package com.yy.yinfu.common.api.push

import com.yy.yinfu.common.push.PushService
import tv.athena.core.axis.AxisBinder

class `IPushService$$AxisBinder` : AxisBinder<IPushService> {
    override fun buildAxisPoint(clazz: Class<IPushService>): IPushService {
        return PushService()
    }
}
