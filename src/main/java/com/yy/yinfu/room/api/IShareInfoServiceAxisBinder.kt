/*
 * Each call builds a new ShareInfoService and hands it to the axis framework as IShareInfoService.
 */
package com.yy.yinfu.room.api

import com.yy.yinfu.room.bottombuttonbar.service.ShareInfoService
import tv.athena.core.axis.AxisBinder

class `IShareInfoService$$AxisBinder` : AxisBinder<IShareInfoService> {
    override fun buildAxisPoint(clazz: Class<IShareInfoService>): IShareInfoService {
        return ShareInfoService()
    }
}
