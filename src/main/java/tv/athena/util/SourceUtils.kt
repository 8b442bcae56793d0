/*
 * Asks the package manager about the context's own package name, so any Context of the app gives
 * the same answer.
 */
package tv.athena.util

import android.content.Context

object SourceUtils {

    /** Where the app was installed from (the installer's package), "" when unknown. */
    @JvmStatic
    fun getSource(context: Context): String = context.packageManager.getInstallerPackageName(context.packageName) ?: ""
}
