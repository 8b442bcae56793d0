/*
 * Configures the auth and HTTP services taken from ServiceManager, with isDebug used only in the
 * log line. The auth config gets an app id and an SMS code length of 4. The HTTP config gets
 * timeout, cache, retry and request-adapter settings, which take effect together on commit().
 */
package com.yy.yinfu.login

import tv.athena.auth.api.IAuthService
import tv.athena.core.service.ServiceManager
import tv.athena.http.api.IHttpService
import tv.athena.httpadapter.HttpAdapterFactory
import tv.athena.klog.api.KLog

object AuthAxisConfig {

    fun initAppConfig(isDebug: Boolean) {
        KLog.info("AuthAxisConfig", "init isDebug:$isDebug")
        // Each step of this chain is skipped when the previous call returns null, so apply() runs
        // only if the service, its config and both setters give non-null results.
        ServiceManager.instance.getService(IAuthService::class.java)?.let { authService ->
            authService.authConfig()?.let { config ->
                config.setAppId("YOUR_AUTH_APP_ID")?.let {
                    it.setSmsLength("4")?.apply()
                }
            }
        }
        // Unlike the auth block, this one uses !!, so it throws if no IHttpService is registered.
        with(ServiceManager.instance.getService(IHttpService::class.java)!!.config()) {
            setConnectTimeout(10L)
            setCacheEnabled(false)
            setCacheMaxTime(600000L)
            setRetryCount(3)
            addRequestAdapterFactory(HttpAdapterFactory.instance.create())
            commit()
        }
    }
}
