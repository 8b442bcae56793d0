/*
 * Binds IFollowService to FollowService, building a new instance each time buildAxisPoint is
 * called.
 */
package com.yy.yinfu.usercenter.api

import com.yy.yinfu.usercenter.follow.FollowService
import tv.athena.core.axis.AxisBinder

class `IFollowService$$AxisBinder` : AxisBinder<IFollowService> {
    override fun buildAxisPoint(clazz: Class<IFollowService>): IFollowService {
        return FollowService()
    }
}
