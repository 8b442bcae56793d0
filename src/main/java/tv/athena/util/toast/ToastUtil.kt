/*
 * Shows short toasts with the application context and keeps the latest one so it can be cancelled.
 */
package tv.athena.util.toast

import android.widget.Toast
import tv.athena.util.AppContext

object ToastUtil {
    /**
     * Holds only the most recent toast; earlier ones are no longer reachable from cancel.
     */
    private var last: Toast? = null

    fun showToast(text: String) {
        last = Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).apply { show() }
    }

    /** Takes back the toast last shown, if it still shows. */
    fun cancel() {
        last?.cancel()
    }

    /**
     * Alias of showToast.
     */
    fun show(text: String) = showToast(text)
}
