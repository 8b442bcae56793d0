/*
 * Reacts to auth events on the Sly message bus. authInit configures the services and subscribes
 * this object, and from then on LoginServiceSlyBinder routes LoginSuccessEvent, LogoutEvent and
 * KickOutEvent to the three loginEvent overloads. Each handler reposts a LoginEvent with a status
 * string for the app and refreshes IUserLoginInfoService's cached profile. Each also binds or
 * unbinds the push uid. A kick-out additionally sends the user back to the login screen with a
 * toast.
 */
package com.yy.yinfu.login.service

import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.yinfu.common.api.push.IPushService
import com.yy.yinfu.common.api.unifiedconfig.IUnifiedConfigCenterService
import com.yy.yinfu.login.AuthAxisConfig
import com.yy.yinfu.login.api.ILoginService
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.login.api.base.LoginEvent
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.AuthCore
import tv.athena.auth.api.AuthModel
import tv.athena.auth.api.event.KickOutEvent
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtil

@ServiceRegister
class LoginService : ILoginService {

    private val TAG = "LoginService"

    override fun authInit(isDebug: Boolean) {
        AuthAxisConfig.initAppConfig(isDebug)
        // None of the @MessageBinding handlers below are called until this subscription is made.
        Sly.instance.subscribe(this)
    }

    override fun logout() {
        AuthCore.logout()
    }

    @MessageBinding
    fun loginEvent(args: LoginSuccessEvent) {
        // 刚登录返回
        KLog.info(TAG, "LoginSuccessEvent uid:${args.getUid()}")
        Sly.instance.postMessage(LoginEvent("success"))
        // With no argument, updateUserBaseInfo fetches the profile from the network when signed in
        // and otherwise clears it.
        ServiceManager.instance.getService(IUserLoginInfoService::class.java)?.updateUserBaseInfo()
        // The push service is bound to the new uid here and unbound with AuthModel.lastUid() on
        // logout and kick-out.
        ServiceManager.instance.getService(IPushService::class.java)?.bindUid(args.getUid().toString())
        ServiceManager.instance.getService(IUnifiedConfigCenterService::class.java)?.requestUnifiedConfig(0, 0, args.getUid())
    }

    @MessageBinding
    fun loginEvent(args: LogoutEvent) {
        // 退出登录后会通知，这里处理
        KLog.info(TAG, "LogoutEvent")
        Sly.instance.postMessage(LoginEvent("logout"))
        ServiceManager.instance.getService(IUserLoginInfoService::class.java)?.updateUserBaseInfo()
        // The uid comes from AuthModel.lastUid() rather than from the event.
        ServiceManager.instance.getService(IPushService::class.java)?.unBindUid(AuthModel.lastUid().toString())
    }

    @MessageBinding
    fun loginEvent(args: KickOutEvent) {
        KLog.info(TAG, "KickOutEvent")
        Sly.instance.postMessage(LoginEvent("kictout"))
        ServiceManager.instance.getService(IUserLoginInfoService::class.java)?.updateUserBaseInfo()
        // NEW_TASK together with CLEAR_TASK discards the existing activity stack, so the login
        // screen is left as the only activity.
        ARouter.getInstance().build("/Login/LoginActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
        ToastUtil.show("你的账号已在其它地方登录")
        ServiceManager.instance.getService(IPushService::class.java)?.unBindUid(AuthModel.lastUid().toString())
    }

}
