/*
 * Tells the athena axis how to build ILoginService: each call returns a new LoginService.
 */
package com.yy.yinfu.login.api

import com.yy.yinfu.login.service.LoginService
import tv.athena.core.axis.AxisBinder

class `ILoginService$$AxisBinder` : AxisBinder<ILoginService> {
    override fun buildAxisPoint(clazz: Class<ILoginService>): ILoginService {
        return LoginService()
    }
}
