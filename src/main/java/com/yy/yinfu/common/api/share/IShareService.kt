/*
 * App calls shareInit at start-up, before any share; share takes a ShareApp target, showDialog
 * takes a framework FragmentManager rather than a support one, and getShareResource answers
 * through its callback instead of a return value.
 */
package com.yy.yinfu.common.api.share

import android.app.FragmentManager

/**
 * Sharing to QQ and WeChat.
 */
interface IShareService {
    fun shareInit()

    fun share(shareApp: ShareApp, title: String?, description: String?, url: String?, imageUrl: String?, successToast: String? = null)

    fun showDialog(fragmentManager: FragmentManager, title: String?, description: String?, url: String?,
                   imageUrl: String?, successToast: String?)

    /** The share resource of a type, from the server; "" when it can't be had. */
    fun getShareResource(type: String, block: (url: String) -> Unit)
}
