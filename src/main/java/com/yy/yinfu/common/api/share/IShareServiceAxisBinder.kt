/*
 * Builds the IShareService implementation for the service framework: a new ShareService on each
 * call.
 */
package com.yy.yinfu.common.api.share

import com.yy.yinfu.common.share.ShareService
import tv.athena.core.axis.AxisBinder

class `IShareService$$AxisBinder` : AxisBinder<IShareService> {
    override fun buildAxisPoint(clazz: Class<IShareService>): IShareService {
        return ShareService()
    }
}
