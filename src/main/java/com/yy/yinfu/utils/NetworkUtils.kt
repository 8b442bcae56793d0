/*
 * Answers connectivity questions from the system's active network, always using the application
 * context so that no activity is needed.
 */
package com.yy.yinfu.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import tv.athena.util.AppContext

object NetworkUtils {

    enum class NetworkType { NONE, WIFI, MOBILE, OTHER }

    private fun manager() = AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        // A missing active network counts as unavailable.
        return manager().activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun getNetworkType(): NetworkType {
        val info = manager().activeNetworkInfo
        return when {
            // A missing or unconnected network is NONE. After this branch info is known to be
            // non-null, so the later branches read its type directly.
            info?.isConnected != true -> NetworkType.NONE
            info.type == ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
            info.type == ConnectivityManager.TYPE_MOBILE -> NetworkType.MOBILE
            else -> NetworkType.OTHER
        }
    }

    /**
     * Gives an empty string, never null, when the telephony service reports no operator name.
     */
    @JvmStatic
    fun getNetworkOperatorName(): String =
        (AppContext.get().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName ?: ""
}
