/*
 * Handles errors from the unified config request by logging them, so a failed request leaves
 * cached config and subjects untouched.
 */
package com.yy.yinfu.common.unifiedconfig

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

internal object ErrorConsumer : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        logError(error)
    }

    private fun logError(error: Throwable) {
        KLog.e("UnifiedConfigCenterServiceImp", "requestUnifiedConfig error result" + error)
    }
}
