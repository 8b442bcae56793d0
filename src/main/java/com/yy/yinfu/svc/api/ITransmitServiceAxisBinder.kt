/*
 * Binds ITransmitService to TransmitService, building a new instance every time buildAxisPoint is
 * called.
 */
package com.yy.yinfu.svc.api

import com.yy.yinfu.svc.TransmitService
import tv.athena.core.axis.AxisBinder

class `ITransmitService$$AxisBinder` : AxisBinder<ITransmitService> {
    override fun buildAxisPoint(clazz: Class<ITransmitService>): ITransmitService {
        return TransmitService()
    }
}
