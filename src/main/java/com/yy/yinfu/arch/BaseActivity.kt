/*
 * Base activity that reapplies a transparent status bar with dark font each time the activity
 * resumes or restores state, and releases that bar setup on destroy. It also offers a network
 * check that shows a toast when the device is offline.
 */
package com.yy.yinfu.arch

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.gyf.barlibrary.ImmersionBar
import com.yy.yinfu.utils.NetworkUtils
import tv.athena.util.toast.ToastUtil

open class BaseActivity : AppCompatActivity() {


    override fun onResume() {
        super.onResume()
        initImmersionBar()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        initImmersionBar()
    }

    /**
     * Subclasses may override this to style the bar differently; it runs on every resume, so its
     * setup must be repeatable.
     */
    protected open fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0f).transparentStatusBar().init()
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
    }

    /**
     * Shows a toast and returns false when there is no network.
     */
    @SuppressLint("MissingPermission")
    fun checkNetWorkInvalid(): Boolean {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast("你的网络不行了，请检查下自己的网络！")
            return false
        }
        return true
    }


}
