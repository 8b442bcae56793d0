/*
 * Both INativeMethod entry points forward to onMethodCall: exec passes a data string that may be
 * null, invoke a non-null one, and results go back through the callback, not a return value.
 */
package com.yy.yinfu.crossplatform.api

import android.app.Activity
import android.content.Intent

/**
 * A native method known to the pages as moduleName_methodName; Flutter and web calls both run
 * onMethodCall.
 */
abstract class AbstractNativeMethod : INativeMethod {
    abstract fun onMethodCall(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?)

    abstract fun moduleName(): String

    abstract fun methodName(): String

    override fun exec(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?) =
        onMethodCall(activity, data, callBackResult)

    override fun invoke(activity: Activity?, data: String, callBackResult: INativeMethod.ICallBackResult?) =
        onMethodCall(activity, data, callBackResult)

    /**
     * Default no-ops; a method that starts another screen or holds resources overrides these.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun release() {
    }
}
