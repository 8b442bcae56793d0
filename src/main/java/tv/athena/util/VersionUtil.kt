/*
 * Reads versionName from the app's own PackageInfo, with no flags; when the manifest sets none,
 * the result is an empty string.
 */
package tv.athena.util

import android.content.Context

object VersionUtil {

    /** The versionName of the manifest. */
    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
