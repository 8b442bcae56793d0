/*
 * Asks for storage and phone-state permissions at most once per calendar day and then interprets
 * the user's answer. checkPermissions returns false only when it has just started a system
 * request, which tells the caller to wait. permissionsResult should be given the matching result
 * callback. It returns false when a denied permission can still show a rationale. The day of the
 * last request is stored in MMKV, so the once-a-day limit survives restarts.
 */
package com.yy.yinfu.splash.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.text.format.DateUtils
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.tencent.mmkv.MMKV
import tv.athena.klog.api.KLog
import tv.athena.util.EmptyUtils
import tv.athena.util.toast.ToastUtil

object PermissionHelper {
    private const val TAG = "PermissionHelper"
    private const val REQUEST_TIME_KEY = "permissions_request_time"
    /**
     * Both methods rely on this order: index 0 is write storage, 1 is read storage and 2 is phone
     * state.
     */
    var permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE
    )
    private const val PERMISSIONS_REQUEST_CODE = 1234

    fun checkPermissions(activity: Activity): Boolean {
        // Before API 23, permissions are granted at install time, so the method returns true
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val hasWriteStoragePermission =
                ContextCompat.checkSelfPermission(activity, permissions[0])
            val hasReadStoragePermission =
                ContextCompat.checkSelfPermission(activity, permissions[1])
            val hasReadPhonePermission =
                ContextCompat.checkSelfPermission(activity, permissions[2])
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED
                || hasReadStoragePermission != PackageManager.PERMISSION_GRANTED
                || hasReadPhonePermission != PackageManager.PERMISSION_GRANTED
            ) {
                // days since epoch, so the request is made at most once a day
                val today = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS

                // The default of 0 is always less than the current day, so the first run always
                // asks.
                val requestTime = MMKV.defaultMMKV().getLong(REQUEST_TIME_KEY, 0)

                // Days are counted from midnight UTC. If 19000 is stored and today is still 19000,
                // no request is made and the method returns true even though permissions are
                // missing. On day 19001 it asks again.
                if (requestTime < today) {
                    // The day is saved before the request, so a dismissed dialog still uses up
                    // that day's attempt.
                    MMKV.defaultMMKV().putLong(REQUEST_TIME_KEY, today)
                    ActivityCompat.requestPermissions(activity, permissions, PERMISSIONS_REQUEST_CODE)
                    return false
                }
            }
        }
        return true
    }

    /**
     * The permissions parameter shadows the object's array, so the rationale checks below use the
     * names passed to the result callback.
     */
    fun permissionsResult(activity: Activity,
                          requestCode: Int,
                          permissions: Array<out String>,
                          grantResults: IntArray?): Boolean {
        // An empty result, as happens when the request is interrupted, is treated as nothing to
        // act on.
        if (EmptyUtils.isEmpty(grantResults)) {
            return true
        }
        if (requestCode != PERMISSIONS_REQUEST_CODE || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }

        if (grantResults!![0] != PackageManager.PERMISSION_GRANTED) {
            // The non-short-circuit or queries the rationale for both storage permissions.
            if (activity.shouldShowRequestPermissionRationale(permissions[0])
                or activity.shouldShowRequestPermissionRationale(permissions[1])
            ) {
                showDialogTipUserGoToAppSetting()
                return false
            }
        } else if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
            if (activity.shouldShowRequestPermissionRationale(permissions[2])) {
                showDialogTipUserGoToAppSetting()
                return false
            }
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED
            && grantResults[1] == PackageManager.PERMISSION_GRANTED
            && grantResults[2] == PackageManager.PERMISSION_GRANTED
        ) {
            // Logging and the toast happen only when all three permissions are granted.
            KLog.i(TAG, "onRequestPermissionsResult GRANTED")
            ToastUtil.show("授权成功")
        }
        return true
    }

    fun showDialogTipUserGoToAppSetting() {
    }
}
