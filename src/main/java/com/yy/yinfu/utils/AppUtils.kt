/*
 * Gives the installed version name for display, with only a trailing "-SNAPSHOT" removed.
 */
package com.yy.yinfu.utils

import tv.athena.util.AppContext
import tv.athena.util.VersionUtil

object AppUtils {

    /** The app's version name without a "-SNAPSHOT" suffix. */
    @JvmStatic
    fun getAppVersionNameWithoutSnapshot(): String = VersionUtil.getVersionName(AppContext.get()).removeSuffix("-SNAPSHOT")
}
