/*
 * Runs once when the process starts and sets up the app's shared parts in a fixed order: the
 * application context, key-value storage, routing, activity tracking and network watching, then
 * the login, transmit, singing, share and room services fetched from ServiceManager, and last the
 * foreground watcher.
 */
package com.yy.yinfu

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.tencent.mmkv.MMKV
import com.yy.yinfu.arch.app.AppLifeObserver
import com.yy.yinfu.arch.app.GlobalActivityManager
import com.yy.yinfu.common.api.share.IShareService
import com.yy.yinfu.home.find.api.SingingTogether
import com.yy.yinfu.login.api.ILoginService
import com.yy.yinfu.room.api.IRoomService
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.utils.network.NetworkMonitor
import tv.athena.config.manager.AppConfig
import tv.athena.core.service.ServiceManager
import tv.athena.util.AppContext

/**
 * Sets the app's shared parts going; services are built on first use by ServiceManager.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, because PushService and AppDatabaseBuilder read the application through
        // AppContext.get().
        AppContext.application = this
        MMKV.initialize(this)
        ARouter.init(this)
        GlobalActivityManager.init(this)
        NetworkMonitor.instance().register(this)
        // Each ?. skips a service that ServiceManager does not return, so start-up goes on without
        // it instead of failing.
        ServiceManager.getService(ILoginService::class.java)?.authInit(false)
        ServiceManager.getService(ITransmitService::class.java)?.initialize(false, this)
        SingingTogether.registerSingingService()
        ServiceManager.getService(IShareService::class.java)?.shareInit()
        AppConfig.init("YOUR_BSS_CODE")
        ServiceManager.getService(IRoomService::class.java)?.initialize(this, false)
        registerActivityLifecycleCallbacks(AppLifeObserver)
    }
}
