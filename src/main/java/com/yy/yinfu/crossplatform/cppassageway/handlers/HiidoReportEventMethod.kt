/*
 * Parses a JSON payload for an event id and a label and reports them, together with the current
 * user id, through the Hiido service. A missing field is sent as "0", and a missing login service
 * gives uid 0. The caller always gets an empty string back, whether or not a report was made.
 */
package com.yy.yinfu.crossplatform.cppassageway.handlers

import android.app.Activity

import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.INativeMethod
import com.yy.yinfu.login.api.IUserLoginInfoService

import org.json.JSONObject

import tv.athena.core.service.ServiceManager
import tv.athena.hiido.api.IHiidoService
import tv.athena.klog.api.KLog

class HiidoReportEventMethod: AbstractNativeMethod() {
    override fun onMethodCall(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?) {
        // Without both data and an activity, nothing is reported and only the empty reply is sent.
        if (data != null && activity != null) {

            try {
                val jsonObject = JSONObject(data)
                val uid =
                    ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid() ?: 0L
                val eventId = if (jsonObject.has("eventId")) jsonObject.getString("eventId") else null
                val label = if (jsonObject.has("label")) jsonObject.getString("label") else null

                ServiceManager.getService(IHiidoService::class.java)?.reportEvent(
                    uid,
                    eventId ?: "0",
                    label ?: "0"
                )

            } catch (e: Exception) {
                // Malformed JSON is logged and swallowed, so the empty reply below still goes out.
                KLog.error("HiidoReportEvent", "json error:$e")
            }
        }

        callBackResult?.onResult("")
    }

    override fun moduleName(): String = "ui"
    override fun methodName(): String = "hiidoReportEvent"
}
