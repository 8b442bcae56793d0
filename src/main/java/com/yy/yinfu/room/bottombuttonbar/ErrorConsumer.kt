/*
 * Logs each received item as an error under the controller's tag; accept casts it to Throwable, so
 * any other item type throws.
 */
package com.yy.yinfu.room.bottombuttonbar

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

internal class ErrorConsumer<T> : Consumer<T> {
    override fun accept(t: T) {
        onError(t as Throwable)
    }

    fun onError(e: Throwable) {
        KLog.info("BottomButtonBarController", "error = $e")
    }

    companion object {
        val instance = ErrorConsumer<Any>()
    }
}
