/*
 * Serializes the login service's base user info to JSON with Gson and returns that string to the
 * caller. If the login service is missing, the caller gets a ResultBuilder result instead, with
 * code "1" and a message that names getUserInfo.
 */
package com.yy.yinfu.crossplatform.cppassageway.handlers

import android.app.Activity

import com.google.gson.GsonBuilder
import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.ResultBuilder
import com.yy.yinfu.crossplatform.api.INativeMethod
import com.yy.yinfu.login.api.IUserLoginInfoService

import tv.athena.core.service.ServiceManager

class GetUserInfoMethod: AbstractNativeMethod() {
    override fun onMethodCall(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?) {

        if(ServiceManager.getService(IUserLoginInfoService::class.java) == null){
            callBackResult?.onResult(ResultBuilder.build("1",
                "${methodName()} not found service", ""))
        }else{
            val gson = GsonBuilder().disableHtmlEscaping().create()
            val responseJson = gson.toJson(ServiceManager.getService(IUserLoginInfoService::class.java)?.getUserBaseInfo())
            //success
            callBackResult?.onResult(responseJson)
        }
    }

    override fun moduleName(): String = "data"
    override fun methodName(): String = "getUserInfo"
}
