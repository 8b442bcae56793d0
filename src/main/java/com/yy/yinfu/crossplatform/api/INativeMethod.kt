/*
 * Declares the contract every native method fulfils. It has two entry points that differ only in
 * whether data may be null, a hook for results of activities the method started, and a release
 * step. A nested callback carries each answer back to the page.
 */
package com.yy.yinfu.crossplatform.api

import android.app.Activity
import android.content.Intent

/**
 * A native method that a cross-platform page calls: exec from Flutter, invoke from the web.
 */
interface INativeMethod {
    fun exec(activity: Activity?, data: String?, callBackResult: ICallBackResult?)

    fun invoke(activity: Activity?, data: String, callBackResult: ICallBackResult?)

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?)

    fun release()

    /** The answer to the page: a result, or a failure's code, text and data. */
    interface ICallBackResult {
        fun onResult(data: Any?)

        fun onResult(code: String, msg: String, data: Any?)
    }
}
