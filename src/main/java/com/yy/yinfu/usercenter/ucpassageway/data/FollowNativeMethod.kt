/*
 * Answers the cross-platform "data"/"follow" call by reading uid and action from its JSON argument
 * and forwarding them to IFollowService, handing that service a callback built from the same JSON
 * and result callback.
 */
package com.yy.yinfu.usercenter.ucpassageway.data

import android.app.Activity
import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.INativeMethod
import com.yy.yinfu.usercenter.api.IFollowService
import tv.athena.core.service.ServiceManager
import org.json.JSONObject

class FollowNativeMethod: AbstractNativeMethod() {
    override fun moduleName(): String = "data"

    override fun methodName(): String = "follow"

    override fun onMethodCall(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?) {
        val json = JSONObject(data)
        val uid = json.optLong("uid")
        val action = json.optInt("action")
        // Only action 1 follows; any other value, including a missing action that optInt reads as
        // 0, unfollows.
        if (action == 1) {
            ServiceManager.getService(IFollowService::class.java)?.follow(uid, FollowCallback(json, callBackResult))
        } else {
            ServiceManager.getService(IFollowService::class.java)?.unFollow(uid, UnFollowCallback(json, callBackResult))
        }
    }

}
