/*
 * Each call builds a new FlowerServiceImpl and hands it to the axis framework as IFlowerService.
 */
package com.yy.yinfu.room.api.gift

import com.yy.yinfu.room.gift.FlowerServiceImpl
import tv.athena.core.axis.AxisBinder

class `IFlowerService$$AxisBinder` : AxisBinder<IFlowerService> {
    override fun buildAxisPoint(clazz: Class<IFlowerService>): IFlowerService {
        return FlowerServiceImpl()
    }
}
