package com.yy.yinfu.crossplatform.cppassageway.handlers

import android.app.Activity

import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.INativeMethod

import org.json.JSONObject

import tv.athena.klog.api.a_2

class Log4FlutterMethod: AbstractNativeMethod() {
    override fun onMethodCall(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?) {
        // Malformed data throws a JSONException here, so the callback is never answered.
        val jsonObject = JSONObject(data)
        // optString gives an empty string for a missing key, never null.
        val tag = jsonObject.optString("tag")
        val level = jsonObject.optString("level")
        val msg = jsonObject.optString("msg")
        val mTag = tag ?: "Log4Flutter"
        // Unknown or missing levels take the "debug" call; "error" and "fatal" share one call.
        when (level) {
            "debug" -> a_2.c(mTag, msg.toString())
            "info" -> a_2.b(mTag, msg.toString())
            "warn" -> a_2.d(mTag, msg.toString())
            "error" -> a_2.a(mTag, msg.toString())
            "fatal" -> a_2.a(mTag, msg.toString())
            else -> a_2.c(mTag, msg.toString())
        }
        callBackResult?.onResult("")
    }

    override fun moduleName(): String = "data"
    override fun methodName(): String = "Log4Flutter"

}
