/*
 * Binding a user registers the device's push token store, reports third-party push tokens, and
 * sends statistics stored in the database but not yet reported, all with the application context.
 */
package com.yy.yinfu.common.push

import com.yy.pushsvc.report.YYPushDeviceInfoHttp
import com.yy.pushsvc.report.YYPushReportStatisticsHttp
import com.yy.pushsvc.simplify.TokenStore
import com.yy.yinfu.common.api.push.IPushService
import org.json.JSONArray
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext

/**
 * Pushes for the logged-in user: binding registers this device with the push server and reports
 * its third-party push tokens and the message statistics not yet reported.
 */
@ServiceRegister
class PushService : IPushService {

    override fun bindUid(uid: String) {
        KLog.info("PushService", "bindUid $uid")
        val context = AppContext.get()
        TokenStore.getInstance().register(context)
        YYPushDeviceInfoHttp.getInstance().doReportThiradpartyTokenTask(context)
        // An empty JSON array is used when the store returns null, so the report call always
        // receives an array.
        YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(context,
            TokenStore.getInstance().getUnReportedStasticsFromDb(context) ?: JSONArray())
    }

    override fun unBindUid(uid: String) {
        KLog.info("PushService", "unBindUid $uid")
    }
}
