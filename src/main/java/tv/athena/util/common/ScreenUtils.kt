/*
 * Reads the pixel width from the application context's display metrics, so AppContext must be set
 * first.
 */
package tv.athena.util.common

import tv.athena.util.AppContext

object ScreenUtils {

    /** The screen's width in pixels. */
    @JvmStatic
    fun getScreenWidth(): Int = AppContext.get().resources.displayMetrics.widthPixels
}
