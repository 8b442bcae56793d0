/*
 * Checks and requests two fixed sets of runtime permissions under one request code. A toast shows
 * the reason before the system prompt, and onRequestPermissionsResult, which the screen must
 * forward, shows a fixed toast when any permission was denied.
 */
package com.yy.yinfu.arch.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import tv.athena.util.toast.ToastUtil

/**
 * The permissions that taking and picking pictures needs (the camera and the storage), and those
 * that singing needs.
 */
object PermissionHelper {
    /**
     * One code for both sets, so the result handler treats their answers alike.
     */
    private const val REQUEST_CODE = 4321
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** What singing needs: the storage (for the songs) and the microphone. */
    private val singing = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO)

    /**
     * A null context counts as not granted; every permission in the set must be granted for true.
     */
    fun hasPermissions(context: Context?): Boolean =
        context != null && singing.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** Asks for what singing needs, telling the user why. */
    fun requestPermissions(activity: Activity?, reason: String) {
        activity ?: return
        ToastUtil.show(reason)
        ActivityCompat.requestPermissions(activity, singing, REQUEST_CODE)
    }

    fun hasPermission(activity: Activity): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    /** Asks for them, telling the user why. */
    fun requestPermission(activity: Activity, reason: String) {
        ToastUtil.show(reason)
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, fragment: Fragment) {
        // An empty grantResults, as when the prompt is interrupted, holds no denial and so shows
        // nothing.
        if (requestCode == REQUEST_CODE && grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            ToastUtil.show("没有获得所需的权限")
        }
    }
}
