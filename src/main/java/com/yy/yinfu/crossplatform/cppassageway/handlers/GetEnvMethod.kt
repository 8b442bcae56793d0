/*
 * Reports an environment code read from the default MMKV store: "0" when the stored flag is true
 * and "1" otherwise.
 */
package com.yy.yinfu.crossplatform.cppassageway.handlers

import android.app.Activity

import com.tencent.mmkv.MMKV
import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.INativeMethod

class GetEnvMethod: AbstractNativeMethod() {
    override fun onMethodCall(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?) {
        // A key that was never written reads as false, so the answer defaults to "1".
        val isRelease = MMKV.defaultMMKV().getBoolean("yf_env_setting", false)

        if(isRelease){
            callBackResult?.onResult("0")
        }else if(!isRelease){
            callBackResult?.onResult("1")
        }
    }

    override fun moduleName(): String = "data"
    override fun methodName(): String = "getEnv"
}
