/*
 * Turns native-method answers into Flutter MethodChannel replies: a success carries the data as a
 * string, and a failure becomes an error with its code and message.
 */
package com.yy.yinfu.crossplatform.flutter.plugins

import com.yy.yinfu.crossplatform.api.INativeMethod
import io.flutter.plugin.common.MethodChannel

/**
 * Answers a Flutter method call with a native method's result.
 */
class MethodResultAdapter(private val result: MethodChannel.Result?) : INativeMethod.ICallBackResult {
    override fun onResult(data: Any?) {
        // A null data is sent as null, not as the text "null".
        result?.success(data?.toString())
    }

    override fun onResult(code: String, msg: String, data: Any?) {
        result?.error(code, msg, data?.toString())
    }
}
