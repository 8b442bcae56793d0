/*
 * Implements IHomeNavigatorService by routing through ARouter to "/Main/MainActivity", the path
 * MainActivity declares.
 */
package com.yy.yinfu.home

import com.alibaba.android.arouter.launcher.ARouter
import com.yy.yinfu.home.api.IHomeNavigatorService
import tv.athena.annotation.ServiceRegister

@ServiceRegister
class HomeNavigatorService : IHomeNavigatorService {
    override fun toHome() {
        ARouter.getInstance().build("/Main/MainActivity").navigation()
    }
}
