/*
 * Handles "ui.ToastApi" by showing the payload's "msg" field as a toast and then answering with an
 * empty string.
 */
package com.yy.yinfu.crossplatform.cppassageway.nativeui

import android.app.Activity
import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.INativeMethod
import tv.athena.util.EmptyUtils
import tv.athena.util.toast.ToastUtil
import org.json.JSONException
import org.json.JSONObject

class ToastApi : AbstractNativeMethod() {
    override fun moduleName(): String {
        return "ui"
    }

    override fun methodName(): String {
        return "ToastApi"
    }

    @Throws(JSONException::class)
    override fun onMethodCall(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?) {
        //{"msg":"toast text"}
        val json = JSONObject(data)
        // optString gives an empty string for a missing key, and the check below treats that as
        // nothing to show. Malformed data has already thrown JSONException, so the callback is not
        // answered in that case.
        val msg = json.optString("msg")
        if (!EmptyUtils.isEmpty(msg)) {
            ToastUtil.show(msg)
        }
        callBackResult?.onResult("");
    }
}
