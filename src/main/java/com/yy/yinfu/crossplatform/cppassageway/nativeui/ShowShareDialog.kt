/*
 * Handles "ui.showShareDialog" by reading optional title, description, url, imageUrl and
 * successToast fields from the JSON payload. It passes them to the registered IShareService, which
 * shows its dialog through the activity's fragment manager. A missing key becomes null instead of
 * an empty string. The callback always gets an empty string, whether the dialog appeared, data or
 * activity was null, parsing failed or no share service was found.
 */
package com.yy.yinfu.crossplatform.cppassageway.nativeui

import android.app.Activity
import com.yy.yinfu.common.api.share.IShareService
import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.INativeMethod
import org.json.JSONObject
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

class ShowShareDialog : AbstractNativeMethod() {
    override fun moduleName(): String {
        return "ui"
    }

    override fun methodName(): String {
        return "showShareDialog"
    }

    override fun onMethodCall(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?) {
        if (data != null && activity != null) {
            try {
                val jsonObj = JSONObject(data)
                val title: String? = if (jsonObj.has("title")) jsonObj.getString("title") else null
                val desc: String? = if (jsonObj.has("description")) jsonObj.getString("description") else null
                val url: String? = if (jsonObj.has("url")) jsonObj.getString("url") else null
                val imageUrl: String? = if (jsonObj.has("imageUrl")) jsonObj.getString("imageUrl") else null
                val successToast: String? = if (jsonObj.has("successToast")) jsonObj.getString("successToast") else null
                val shareService = ServiceManager.instance.getService(IShareService::class.java)
                // getService may return null, and run then skips the dialog without any error
                // being reported.
                shareService?.run {
                    val fragmentManager = activity.fragmentManager
                    showDialog(fragmentManager, title, desc, url, imageUrl, successToast)
                }

            } catch (e: Exception) {
                KLog.error("ShowShareDialog", "json error:" + e)
            }
        }
        // Runs after the try block on every path, so callers get no signal of success or failure.
        callBackResult?.onResult("")
    }
}
