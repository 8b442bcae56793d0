/*
 * Shows the splash layout and starts the view model's countdown to the next screen once the
 * permission step is over, either at creation or after the permission dialog answers.
 */
package com.yy.yinfu.splash

import android.os.Bundle
import com.yy.yinfu.R
import com.yy.yinfu.arch.viewmodel.BaseVMActivity
import com.yy.yinfu.splash.util.PermissionHelper

/**
 * 启动页: asks for the permissions (at most once a day), then goes on to login or main.
 */
class SplashActivity : BaseVMActivity<SplashViewModel>() {

    override fun obtainViewModel(): SplashViewModel = obtainViewModel(SplashViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // When checkPermissions returns false, nothing starts here and the countdown waits for
        // onRequestPermissionsResult.
        if (PermissionHelper.checkPermissions(this)) {
            viewModel.startCountDownAndJoinToMain(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.permissionsResult(this, requestCode, permissions, grantResults)
        // Runs whatever the user granted or denied, so a refusal still leaves the splash screen.
        viewModel.startCountDownAndJoinToMain(this)
    }
}
