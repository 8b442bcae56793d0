/*
 * Implements the app's share service. share opens a routed share activity, and showDialog wraps
 * ShareDialog, whose tap handlers call back into share. shareInit initialises the share
 * configuration of the underlying athena share service. getShareResource runs an HTTP request off
 * the main thread and passes the result to its callback through ShareResourceObserver.
 */
package com.yy.yinfu.common.share

import android.app.FragmentManager
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.yinfu.common.api.share.IShareService
import com.yy.yinfu.common.api.share.ShareApp
import com.yy.yinfu.http.HttpConfig
import com.yy.yinfu.login.api.IUserLoginInfoService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import tv.athena.annotation.ServiceRegister
import tv.athena.core.service.ServiceManager

@ServiceRegister
class ShareService : IShareService {
    override fun shareInit() {
        ServiceManager.getService(tv.athena.share.api.IShareService::class.java)?.getShareConfig()?.init()
    }

    override fun share(
        shareApp: ShareApp,
        title: String?,
        description: String?,
        url: String?,
        imageUrl: String?,
        successToast: String?
    ) {
        // Every value travels as a string extra, with the target given by shareApp.key. Null
        // values are put in as null extras.
        ARouter.getInstance().build("/share/ShareActivity")
            .withString("shareApp", shareApp.key)
            .withString("title", title)
            .withString("description", description)
            .withString("url", url)
            .withString("imageUrl", imageUrl)
            .withString("successToast", successToast)
            .navigation()
    }

    override fun showDialog(
        fragmentManager: FragmentManager,
        title: String?,
        description: String?,
        url: String?,
        imageUrl: String?,
        successToast: String?
    ) {
        val shareDialog = ShareDialog()
        shareDialog.setData(title, description, url, imageUrl, successToast)
        // setData runs before show so that the values are already in place when the dialog's
        // listeners can fire.
        shareDialog.show(fragmentManager, "shareDialog")
    }

    override fun getShareResource(type: String, block: (url: String) -> Unit) {
        // For a type of "x" this builds {"type":"x"}, which is placed into the query string as is.
        // A null OTP appears in the path as the text "null".
        val data = JSONObject().put("type", type).toString()
        val otp = ServiceManager.getService(IUserLoginInfoService::class.java)?.getOTP()
        val path = "internal/yfuser/getShareResource.json?data=$data&__opt=$otp"
        // subscribeOn makes the request run on the io scheduler, and observeOn delivers the
        // observer's callbacks, and so the block, on the Android main thread.
        HttpConfig.createService(IShareResourceApi.host)
            .create(IShareResourceApi::class.java)
            .getShareResource(path)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(ShareResourceObserver(block))
    }
}
