package com.yy.yinfu.utils

import android.content.Context
import android.net.ConnectivityManager
import tv.athena.util.AppContext

object NetworkUtils {

    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val manager = AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
