/*
 * Registers the app with WeChat through its SDK, using the WeChat app id stored in the manifest
 * meta-data, and logs whether registration succeeded.
 */
package tv.athena.share.api

import com.tencent.mm.opensdk.openapi.WXAPIFactory
import tv.athena.klog.api.KLog
import tv.athena.thirdparty.impl.util.MetaDataUtils
import tv.athena.util.AppContext

/**
 * The app's keys at the share targets: init registers the app with WeChat, under the manifest's
 * WeChat app id.
 */
class ShareConfig {
    fun init() {
        // A missing key yields an empty app id, because MetaDataUtils returns the default instead
        // of failing.
        val appId = MetaDataUtils.getString(AppContext.get(), "com.tencent.mm.CONSUMER_KEY", "")
        val registered = WXAPIFactory.createWXAPI(AppContext.get(), appId, true).registerApp(appId)
        KLog.info("ShareConfig", "registered with WeChat: $registered")
    }
}
