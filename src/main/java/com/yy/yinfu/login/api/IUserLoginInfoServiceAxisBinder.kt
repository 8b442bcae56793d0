/*
 * Each call builds a new UserLoginInfoService and hands it to the axis framework as
 * IUserLoginInfoService.
 */
package com.yy.yinfu.login.api

import com.yy.yinfu.login.service.UserLoginInfoService
import tv.athena.core.axis.AxisBinder

class `IUserLoginInfoService$$AxisBinder` : AxisBinder<IUserLoginInfoService> {
    override fun buildAxisPoint(clazz: Class<IUserLoginInfoService>): IUserLoginInfoService {
        return UserLoginInfoService()
    }
}
