/*
 * Every line from the SDK goes to KLog at info level, under the SDK's own tag, whatever its
 * severity.
 */
package tv.athena.auth.impl.log

import com.yy.platform.loginlite.LogListener
import tv.athena.klog.api.KLog

/**
 * The login SDK's log goes to KLog.
 */
class AuthLogListener : LogListener {
    override fun onLog(tag: String, msg: String) {
        KLog.info(tag, msg)
    }
}
