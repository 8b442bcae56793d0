/*
 * Looks up application-level manifest meta-data for the app's own package.
 */
package tv.athena.thirdparty.impl.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads a string from the application's meta-data in the manifest.
 */
object MetaDataUtils {
    /**
     * Falls back to default when there is no meta-data bundle or no string under key, since
     * Bundle.getString gives null then.
     */
    fun getString(context: Context, key: String, default: String): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(key) ?: default
}
