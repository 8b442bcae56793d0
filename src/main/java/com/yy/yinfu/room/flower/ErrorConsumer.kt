/*
 * Logs a failed flower send and swallows the error, so the stream ends quietly.
 */
package com.yy.yinfu.room.flower

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

/** A flower send from a page that did not reach the server: only logged. */
object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        KLog.info("SendFlower4Flutter", "send flower error = $t")
    }
}
