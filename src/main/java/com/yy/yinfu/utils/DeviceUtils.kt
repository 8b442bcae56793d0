/*
 * Reports the device's Android release string from the build constants.
 */
package com.yy.yinfu.utils

import android.os.Build

object DeviceUtils {

    /** The Android release, e.g. "15". */
    @JvmStatic
    fun getSDKVersionName(): String = Build.VERSION.RELEASE
}
