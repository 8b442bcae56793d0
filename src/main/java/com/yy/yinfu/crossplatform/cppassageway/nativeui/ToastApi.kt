package com.yy.yinfu.crossplatform.cppassageway.nativeui

import android.app.Activity
import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.INativeMethod
import com.yy.yinfu.utils.StringHelper
import com.yy.yinfu.utils.ToastUtils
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
        val obj = JSONObject(data)
        val msg = obj.optString("msg")
        if (!StringHelper.isEmpty(msg)) {
            ToastUtils.show(msg)
        }
        callBackResult?.onResult("");
    }
}
