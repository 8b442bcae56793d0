/*
 * Looks up the login info service and passes its OTP value back to the caller as the result. When
 * the service is not registered, the caller gets a ResultBuilder result instead, with code "1" and
 * a message that names getOTP.
 */
package com.yy.yinfu.crossplatform.cppassageway.handlers

import android.app.Activity

import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.ResultBuilder
import com.yy.yinfu.crossplatform.api.INativeMethod
import com.yy.yinfu.login.api.IUserLoginInfoService

import tv.athena.core.service.ServiceManager

class GetOtpMethod: AbstractNativeMethod() {
    override fun onMethodCall(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?) {

        if(ServiceManager.getService(IUserLoginInfoService::class.java) == null){
            callBackResult?.onResult(ResultBuilder.build("1",
                "${methodName()} not found service", ""))
        }else{
            // The reply is whatever getOTP returns, passed on unchanged.
            callBackResult?.onResult(ServiceManager.getService(IUserLoginInfoService::class.java)?.getOTP())
        }
    }

    override fun moduleName(): String = "data"
    override fun methodName(): String = "getOTP"

}
