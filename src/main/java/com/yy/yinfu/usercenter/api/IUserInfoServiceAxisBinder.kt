/*
 * Binds IUserInfoService to UserInfoService, building a new instance each time buildAxisPoint is
 * called.
 */
package com.yy.yinfu.usercenter.api

import com.yy.yinfu.usercenter.userInfo.UserInfoService
import tv.athena.core.axis.AxisBinder

class `IUserInfoService$$AxisBinder` : AxisBinder<IUserInfoService> {
    override fun buildAxisPoint(clazz: Class<IUserInfoService>): IUserInfoService {
        return UserInfoService()
    }
}
