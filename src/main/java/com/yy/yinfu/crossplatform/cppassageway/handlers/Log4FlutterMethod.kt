/*
 * Writes one log line from a JSON payload of tag, level and msg through KLog, then replies with an
 * empty string. An empty tag becomes "Log4Flutter", "fatal" is logged as an error, and any unknown
 * level is logged at debug.
 */
package com.yy.yinfu.crossplatform.cppassageway.handlers

import android.app.Activity

import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.INativeMethod

import org.json.JSONObject

import tv.athena.klog.api.KLog

class Log4FlutterMethod: AbstractNativeMethod() {
    override fun onMethodCall(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?) {
        val jsonObject = JSONObject(data)
        // optString yields "" for a missing key, so an absent tag takes the default name and an
        // absent level falls to the else branch.
        val tag = jsonObject.optString("tag")
        val level = jsonObject.optString("level")
        val msg = jsonObject.optString("msg")
        val mTag = tag.ifEmpty { "Log4Flutter" }
        when (level) {
            "debug" -> KLog.debug(mTag, msg.toString())
            "info" -> KLog.info(mTag, msg.toString())
            "warn" -> KLog.warn(mTag, msg.toString())
            "error" -> KLog.error(mTag, msg.toString())
            "fatal" -> KLog.error(mTag, msg.toString())
            else -> KLog.debug(mTag, msg.toString())
        }
        callBackResult?.onResult("")
    }

    override fun moduleName(): String = "data"
    override fun methodName(): String = "Log4Flutter"

}
