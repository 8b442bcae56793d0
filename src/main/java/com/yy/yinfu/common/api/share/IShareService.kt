package com.yy.yinfu.common.api.share

import android.app.FragmentManager

/**
 * Sharing to QQ and WeChat.
 */
interface IShareService {
    fun showDialog(fragmentManager: FragmentManager, title: String?, description: String?, url: String?,
                   imageUrl: String?, successToast: String?)
}
