/*
 * Shows a toast, turning null text into an empty message.
 */
package com.yy.yinfu.utils

import tv.athena.util.toast.ToastUtil

object ToastUtils {
    @JvmStatic
    fun show(text: String?) = ToastUtil.showToast(text ?: "")
}
