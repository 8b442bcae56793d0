/*
 * Builds the IUnifiedConfigCenterService implementation for the service framework: a new
 * UnifiedConfigCenterServiceImp on each call, whatever class is passed.
 */
package com.yy.yinfu.common.api.unifiedconfig

import com.yy.yinfu.common.unifiedconfig.UnifiedConfigCenterServiceImp
import tv.athena.core.axis.AxisBinder

class `IUnifiedConfigCenterService$$AxisBinder` : AxisBinder<IUnifiedConfigCenterService> {
    override fun buildAxisPoint(clazz: Class<IUnifiedConfigCenterService>): IUnifiedConfigCenterService {
        return UnifiedConfigCenterServiceImp()
    }
}
