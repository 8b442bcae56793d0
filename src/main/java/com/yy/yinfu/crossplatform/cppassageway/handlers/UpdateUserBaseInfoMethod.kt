/*
 * Asks the login service to update the user's base info. It builds a UserBaseInfo from the data
 * string when data is given, and calls the no-argument update when data is null.
 */
package com.yy.yinfu.crossplatform.cppassageway.handlers

import android.app.Activity

import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.INativeMethod
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.login.api.base.UserBaseInfo

import tv.athena.core.service.ServiceManager

class UpdateUserBaseInfoMethod: AbstractNativeMethod() {
    override fun onMethodCall(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?) {

        if(data == null){
            ServiceManager.getService(IUserLoginInfoService::class.java)?.updateUserBaseInfo()
        }else{
            ServiceManager.getService(IUserLoginInfoService::class.java)?.updateUserBaseInfo(UserBaseInfo(data))
        }
        // This reply is sent even when the login service is absent and no update ran.
        callBackResult?.onResult("")
    }

    override fun moduleName(): String = "data"
    override fun methodName(): String = "updateUserBaseInfo"
}
