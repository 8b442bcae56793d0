/*
 * Turns system connectivity-change broadcasts into network-state events posted through Sly. One
 * shared instance comes from instance(). register must be called with a Context before any events
 * arrive, and unRegister stops them.
 */
package com.yy.yinfu.utils.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import tv.athena.core.sly.Sly
import tv.athena.util.kotlin.ClassUtil

/**
 * 网络状态的监听器
 */
class NetworkMonitor private constructor(): BroadcastReceiver() {

    /**
     * Makes repeated register calls no-ops, and keeps unRegister from unregistering a receiver
     * that is not registered, which Android rejects with IllegalArgumentException.
     */
    private var registered = false
    companion object {
        private val sInstance: NetworkMonitor = NetworkMonitor()

        fun instance(): NetworkMonitor {
            return sInstance
        }
    }

    fun register(context: Context) {
        if (!registered) {
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            context.registerReceiver(this, filter)
            registered = true
        }
    }

    fun unRegister(context: Context) {
        if (registered) {
            if (sInstance != null) context.unregisterReceiver(sInstance)
            registered = false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo: NetworkInfo? = connectivityManager.getActiveNetworkInfo()
            // A null active network means there is no network at all, so both that and an
            // unavailable network are reported as disconnected and processing stops here.
            if (networkInfo == null || !networkInfo.isAvailable()) {
                Log.i(ClassUtil.tagOf(this), "[devtester][网络状态监听] disconnected")
                Sly.instance.postMessage(NetworkStateEvent(NETWORK_STATE_DISCONNECTED))
                return
            }
            val type = networkInfo.type
            // isConnected is tested first because isConnectedOrConnecting is also true once
            // connected, so only the still-in-progress case reaches the connecting branch.
            if (networkInfo.isConnected) {
                Log.i(ClassUtil.tagOf(this), "[devtester][网络状态监听] connected, type = $type")
                Sly.instance.postMessage(NetworkStateEvent(NETWORK_STATE_CONNECTED))
            } else if (networkInfo.isConnectedOrConnecting()) {
                Log.i(ClassUtil.tagOf(this), "[devtester][网络状态监听] connecting")
                Sly.instance.postMessage(NetworkStateEvent(NETWORK_STATE_CONNECTING))
            } else {
                Log.i(ClassUtil.tagOf(this), "[devtester][网络状态监听] disconnected")
                Sly.instance.postMessage(NetworkStateEvent(NETWORK_STATE_DISCONNECTED))
            }
        }
    }



}
