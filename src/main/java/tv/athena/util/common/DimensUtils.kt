/*
 * Converts using the application's density and adds 0.5 before truncating. For example, 3 dp at
 * density 1.5 is 4.5, and adding 0.5 gives 5.
 */
package tv.athena.util.common

import tv.athena.util.AppContext

object DimensUtils {

    /** Density-independent pixels to pixels on this screen, rounded. */
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * AppContext.get().resources.displayMetrics.density + 0.5f).toInt()
}
