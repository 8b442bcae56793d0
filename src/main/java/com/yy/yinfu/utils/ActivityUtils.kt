/*
 * Helpers for the foreground activity's status bar and for the soft keyboard, reached through the
 * system input method service.
 */
package com.yy.yinfu.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.gyf.barlibrary.ImmersionBar
import com.yy.yinfu.arch.app.GlobalActivityManager

object ActivityUtils {
    /** Lays the showing activity under a transparent status bar. */
    @JvmStatic
    fun initStatusBar() {
        // Does nothing when no activity is showing.
        GlobalActivityManager.getActivity()?.let { ImmersionBar.with(it).transparentStatusBar().init() }
    }

    @JvmStatic
    fun hideSoftInput(activity: Activity) {
        // With nothing focused, the decor view's token still names the window, so the keyboard can
        // still be hidden.
        val view = activity.currentFocus ?: activity.window.decorView
        inputMethodManager(activity).hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun isSoftInputVisible(activity: Activity): Boolean = inputMethodManager(activity).isActive

    private fun inputMethodManager(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
