/*
 * A thin wrapper over android.util.Log. info, i and log go to Log.i; debug and d go to Log.d; warn
 * goes to Log.w; error and e go to Log.e. The format overloads build the text first, and the short
 * names only forward.
 */
package tv.athena.klog.api

import android.util.Log

/**
 * The app's log, written to Logcat. A message with arguments is a String.format pattern.
 */
object KLog {

    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun info(tag: String, format: String, vararg args: Any?) {
        // A bad pattern or a missing argument makes String.format throw before anything is logged.
        info(tag, String.format(format, *args))
    }

    @JvmStatic
    fun i(tag: String, msg: String) = info(tag, msg)

    @JvmStatic
    fun log(tag: String, msg: String) = info(tag, msg)

    @JvmStatic
    fun d(tag: String, msg: String) = debug(tag, msg)

    @JvmStatic
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun debug(tag: String, format: String, vararg args: Any?) {
        debug(tag, String.format(format, *args))
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String, e: Throwable? = null) {
        Log.e(tag, msg, e)
    }

    @JvmStatic
    fun error(tag: String, msg: String, e: Throwable?) = e(tag, msg, e)

    @JvmStatic
    fun error(tag: String, format: String, vararg args: Any?) {
        error(tag, String.format(format, *args))
    }
}
