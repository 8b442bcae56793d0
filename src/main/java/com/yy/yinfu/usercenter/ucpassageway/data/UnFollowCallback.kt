/*
 * Turns a (code, action, error text) result into the page bridge's reply, always sending back the
 * request's own JSON.
 */
package com.yy.yinfu.usercenter.ucpassageway.data

import com.yy.yinfu.crossplatform.api.INativeMethod
import com.yy.yinfu.crossplatform.api.ResultBuilder
import org.json.JSONObject

/**
 * Answers the page's unfollow call: code "0" with the call's data, or the failure's code and text.
 */
class UnFollowCallback(private val json: JSONObject, private val callBackResult: INativeMethod.ICallBackResult?) : (Int, Int, String) -> Unit {
    /**
     * The code is passed on as text, so 0 becomes "0". The action argument is not read.
     */
    override fun invoke(code: Int, action: Int, errorMsg: String) {
        // Nothing is sent when no callback object was given.
        callBackResult?.onResult(ResultBuilder.build(code.toString(), errorMsg, json))
    }
}
