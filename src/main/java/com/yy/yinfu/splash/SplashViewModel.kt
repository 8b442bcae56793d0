/*
 * Moves the user on from the splash screen after a short delay. startCountDownAndJoinToMain
 * schedules joinToMain. joinToMain sends a logged-in user to the main screen and anyone else to
 * the login screen. Either way, it then finishes the splash activity.
 */
package com.yy.yinfu.splash

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.yinfu.R
import com.yy.yinfu.arch.viewmodel.ActivityViewModel
import com.yy.yinfu.login.api.IUserLoginInfoService
import tv.athena.core.service.ServiceManager
import tv.athena.util.EmptyUtils

/**
 * 引导页
 */
class SplashViewModel(app: Application) : ActivityViewModel(app) {

    /**
     * 开启倒计时和跳转主页
     *
     * @param activity 上下文Activity
     */
    fun startCountDownAndJoinToMain(activity: Activity) {
        // The task is posted to the main looper, so navigation runs on the UI thread. The lambda
        // keeps a reference to the activity until the task runs 1.5 seconds later.
        Handler(Looper.getMainLooper()).postDelayed(
            Runnable {
                joinToMain(activity)
            },
            1500L
        )
    }

    fun joinToMain(activity: Activity) {
        val userInfoService =
            ServiceManager.getService(IUserLoginInfoService::class.java)
        if (userInfoService?.isLogined()!!) {
            ARouter.getInstance().build("/Main/MainActivity").withTransition(
                R.anim.anim_fade_in,
                R.anim.anim_fade_out
            ).navigation(activity)
            // 处理deep link
            val deepLinkUri: Uri? = activity.intent?.data
            // The deep link is opened after the main activity, so it appears on top of it. It is
            // only followed for logged-in users.
            if (deepLinkUri != null && !EmptyUtils.isEmpty(deepLinkUri.toString())) {
                ARouter.getInstance().build(deepLinkUri).navigation()
            }
        } else {
            ARouter.getInstance().build("/Login/LoginActivity").withTransition(
                R.anim.anim_fade_in,
                R.anim.anim_fade_out
            ).navigation(activity)
        }

        // The splash activity is finished in both branches, so pressing back from the next screen
        // does not return to it.
        activity.finish()
    }
}
