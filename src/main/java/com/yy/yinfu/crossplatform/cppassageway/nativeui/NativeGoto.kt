/*
 * Handles the "ui" module's "goto" call by reading a "path" field from the JSON payload and
 * sending ARouter to that URI. The whole payload is passed along as the "jsonParam" extra. The
 * callback gets code "1" when the path is empty or anything throws, and code "0" once navigation
 * has been requested.
 */
package com.yy.yinfu.crossplatform.cppassageway.nativeui

import android.app.Activity
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.INativeMethod
import com.yy.yinfu.crossplatform.api.ResultBuilder
import org.json.JSONObject
import tv.athena.klog.api.KLog
import tv.athena.util.EmptyUtils

/**
 * 与原生系统 跳转交互
 */
class NativeGoto :AbstractNativeMethod(){
    override fun moduleName(): String {
        return "ui"
    }

    //跳转指定页面 {"path":"arouter url"}

    override fun methodName(): String {
        return "goto"
    }
    override fun onMethodCall(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?) {
        try {
            val json = JSONObject(data)
            val path = json.optString("path")
            if(EmptyUtils.isEmpty(path)){
                val answer = ResultBuilder.build("1", "${methodName()} path is empty", "")
                callBackResult?.onResult(answer)
                KLog.info(methodName(),answer.toString())
                return
            }
            // The full data string is forwarded, not just the path, so the target page can read
            // the other fields; for example, {"path":"/a/b","id":3} arrives with jsonParam holding
            // both keys.
            ARouter.getInstance().build(Uri.parse(path)).withString("jsonParam",data).navigation();
            callBackResult?.onResult(ResultBuilder.build("0", "${methodName()},callback", ""))
        } catch (t: Throwable) {
            // Malformed JSON in data ends up here too, because the JSONObject constructor throws
            // before the path is read.
            callBackResult?.onResult("1", "${methodName()},Throwable:${t.message}", "")
        }
    }

}
