/*
 * Clickable text span that, when tapped, cancels the toast it was built with and opens the
 * feedback screen through an ARouter route.
 */
package com.yy.yinfu.login.activity

import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter

class FeedbackSpan(private val toast: Toast) : ClickableSpan() {
    override fun onClick(widget: View?) {
        toast?.cancel()

        ARouter.getInstance().build("/Common/FeedbackActivity").navigation()
    }
}
