/*
 * Runs a single share to QQ, QZone, WeChat friends or WeChat moments, with the target and content
 * passed in as ARouter extras. onCreate injects the extras and reports a start event to Hiido. It
 * then checks that the target's client app is installed, fills missing text and links with
 * fallbacks, and hands the content to ShareApi. The result is posted on the Sly bus as a
 * ShareResultEvent: 0 from the success callback, 1 from the failure callback and 2 from
 * onActivityResult. After that the activity finishes. A success also reports an end event to Hiido
 * and may show a toast.
 */
package com.yy.yinfu.common.share

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.barlibrary.ImmersionBar
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yy.yinfu.common.api.share.ShareApp
import com.yy.yinfu.common.api.share.ShareResultEvent
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import tv.athena.hiido.api.IHiidoService
import tv.athena.klog.api.KLog
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.thirdparty.impl.util.MetaDataUtils
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareApi
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMedia
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent
import tv.athena.util.StringUtils
import tv.athena.util.toast.ToastUtil

@Route(path = "/share/ShareActivity")
class ShareActivity : AeFragmentActivity() {
    private val logTag = "ShareActivity"
    private val qqPackage = "com.tencent.mobileqq"
    private val wechatPackage = "com.tencent.mm"

    /**
     * Compared against the ShareApp keys in onCreate; null or any other value makes onCreate
     * return before ShareApi is called.
     */
    @Autowired(name = "shareApp")
    @JvmField
    var shareApp: String? = null

    @Autowired(name = "title")
    @JvmField
    var title: String? = null

    @Autowired(name = "description")
    @JvmField
    var description: String? = null

    @Autowired(name = "url")
    @JvmField
    var url: String? = null

    @Autowired(name = "imageUrl")
    @JvmField
    var imageUrl: String? = null

    /**
     * Shown only after a successful share, and only when StringUtils.isEmpty rejects it as
     * non-empty.
     */
    @Autowired(name = "successToast")
    @JvmField
    var successToast: String? = null

    companion object {
        // Hiido event id and the codes reported before sharing and after a successful share, per target
        private const val eventId = "10401"
        private const val wechatFriendsStartCode = "0001"
        private const val wechatFriendsEndCode = "0002"
        private const val wechatMomentsStartCode = "0003"
        private const val wechatMomentsEndCode = "0004"
        private const val qqStartCode = "0005"
        private const val qqEndCode = "0006"
        private const val qzoneStartCode = "0007"
        private const val qzoneEndCode = "0008"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Use ARouter to pass the variables as parameters, Activity/Fragment needs to add the following code
        ARouter.getInstance().inject(this)

        // The content is a bare View that finishes the activity when tapped, so touching anywhere
        // dismisses it while a share is pending.
        val view = View(this)
        view.setOnClickListener {
            finish()
        }
        setContentView(view)

        // Reported before the install check, so the start event is sent even when the client is
        // missing and onCreate returns below.
        reportHiido(toShareProduct(shareApp), true)

        // QQ and QZone both need the QQ app, and both WeChat targets need WeChat; a missing client
        // shows a toast and returns without sharing.
        when (shareApp) {
            ShareApp.QQ.key -> {
                if (!isQQInstalled()) {
                    ToastUtil.showToast("你暂未安装QQ，请使用其它分享方式")
                    return
                }
            }
            ShareApp.QZONE.key -> {
                if (!isQQInstalled()) {
                    ToastUtil.showToast("你暂未安装QQ，请使用其它分享方式")
                    return
                }
            }
            ShareApp.WECHAT_FRIENDS.key -> {
                if (!isWeChatInstalled()) {
                    ToastUtil.showToast("你暂未安装微信，请使用其它分享方式")
                    return
                }
            }
            ShareApp.WECHAT_MOMENTS.key -> {
                if (!isWeChatInstalled()) {
                    ToastUtil.showToast("你暂未安装微信，请使用其它分享方式")
                    return
                }
            }
            else -> return
        }

        // The title feeds both the outer share content and the mix title, so one null title yields
        // the same fallback in both places.
        val shareContent = title ?: "标题"
        val shareMsg = description ?: "内容"

        val mixTitle = title ?: "标题"
        // Missing link or image URLs are replaced with fixed defaults before Uri.parse, so
        // ShareMixContent always receives non-null URIs.
        val mixUrl = Uri.parse(url?: "http://www.app.example")
        val mixImageUrl = Uri.parse(imageUrl ?: "http://cdn.app.example/c3752f0bfba34b1ea579b8f30a3b3291.png")
        val mixContent: ShareMedia = ShareMixContent(mixTitle, mixUrl, mixImageUrl)

        val shareMediaContent = ShareMediaContent(shareContent, shareMsg, mixContent)

        // Logs the raw injected fields, so absent extras appear as "null" rather than as the
        // fallbacks used above.
        KLog.info(logTag, "[jdoe][onCreate][${title};${description};${url};${imageUrl}]")

        // Both callbacks post a ShareResultEvent and then finish the activity, so only one share
        // runs per launch.
        ShareApi.share(this, toShareProduct(shareApp), shareMediaContent, object : IShareListener {
            override fun onShareFail(product: ShareProduct, fail: ShareFailResult) {
                KLog.info(logTag, "onShareFail:$product;$fail")

                Sly.instance.postMessage(ShareResultEvent(1))

                finish()
            }

            override fun onShareSuccess(product: ShareProduct) {
                KLog.info(logTag, "onShareSuccess:$product")

                Sly.instance.postMessage(ShareResultEvent(0))

                if (!StringUtils.isEmpty(successToast)) {
                    Toast.makeText(this@ShareActivity, successToast, Toast.LENGTH_SHORT).show()
                }

                // Only a success sends the end code; a failure sends no second Hiido event.
                reportHiido(toShareProduct(shareApp), false)
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, so a transparent status bar with light icons is restored after
        // returning from the share app.
        val immersionBar = ImmersionBar.with(this).statusBarDarkFont(false).transparentStatusBar()
        immersionBar.init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        KLog.info(logTag, "onActivityResult:$requestCode, $resultCode, $data")

        // Posted for every activity result, whatever requestCode and resultCode are. It is posted
        // before super.onActivityResult runs.
        Sly.instance.postMessage(ShareResultEvent(2))

        super.onActivityResult(requestCode, resultCode, data)

        // Close shortly after the result comes back
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs 20 ms later on the main looper instead of inside onActivityResult itself.
            finish()
        }, 20)
    }

    /**
     * Null or unrecognised keys map to WECHAT_FRIENDS. onCreate returns before sharing for those
     * keys, so the fallback only affects the start report.
     */
    private fun toShareProduct(shareApp: String?): ShareProduct {
        return when {
            shareApp == ShareApp.QQ.key -> ShareProduct.QQ
            shareApp == ShareApp.QZONE.key -> ShareProduct.QZONE
            shareApp == ShareApp.WECHAT_FRIENDS.key -> ShareProduct.WECHAT_FRIENDS
            shareApp == ShareApp.WECHAT_MOMENTS.key -> ShareProduct.WECHAT_MOMENTS
            else -> ShareProduct.WECHAT_FRIENDS
        }
    }

    /**
     * Returns without reporting when the room service or its current room is missing, so events
     * are only sent while a room is current. A missing login service gives uid 0. Example: room
     * 123 with micMode 2 and a successful WECHAT_MOMENTS share reports event "10401", code "0004"
     * and the map {key1="123", key2="multi"}.
     */
    private fun reportHiido(shareApp: ShareProduct, isStart: Boolean) {
        val iRoomApiService = ServiceManager.getService(IRoomApiService::class.java)
        val roomInfo = iRoomApiService?.currentRoom ?: return

        val iUserLoginInfoService = ServiceManager.getService(IUserLoginInfoService::class.java)
        val uid = iUserLoginInfoService?.uid ?: 0L

        val map = hashMapOf<String, String>()
        map["key1"] = roomInfo.roomId.toString()
        map["key2"] = if (roomInfo.micMode == 1) "single" else "multi"
        // Each product picks its start or end code by isStart; a product not listed here reports
        // nothing.
        when {
            shareApp == ShareProduct.WECHAT_FRIENDS -> {
                ServiceManager.getService(IHiidoService::class.java)?.reportEvent(uid, eventId, if (isStart) wechatFriendsStartCode else wechatFriendsEndCode, map)
            }
            shareApp == ShareProduct.WECHAT_MOMENTS -> {
                ServiceManager.getService(IHiidoService::class.java)?.reportEvent(uid, eventId, if (isStart) wechatMomentsStartCode else wechatMomentsEndCode, map)
            }
            shareApp == ShareProduct.QQ -> {
                ServiceManager.getService(IHiidoService::class.java)?.reportEvent(uid, eventId, if (isStart) qqStartCode else qqEndCode, map)
            }
            shareApp == ShareProduct.QZONE -> {
                ServiceManager.getService(IHiidoService::class.java)?.reportEvent(uid, eventId, if (isStart) qzoneStartCode else qzoneEndCode, map)
            }
        }
    }

    /**
     * Only the package lookup is used for QQ, with no SDK fallback.
     */
    fun isQQInstalled(): Boolean {
        return isPackageInstalled(qqPackage)
    }

    fun isWeChatInstalled(): Boolean {
        // When the package lookup fails, the WeChat SDK is asked instead. Its app id comes from
        // manifest meta-data and defaults to an empty string when absent.
        if (isPackageInstalled(wechatPackage)) {
            return true
        }
        val wxApi = WXAPIFactory.createWXAPI(
                this,
                MetaDataUtils.getString(this, "com.tencent.mm.CONSUMER_KEY", "")
                , true
        )

        return wxApi.isWXAppInstalled
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package; that exception is caught
     * and turned into false.
     */
    private fun isPackageInstalled(packagename: String): Boolean {
        var packageInfo: PackageInfo?
        try {
            packageInfo = packageManager.getPackageInfo(packagename, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            packageInfo = null
            e.printStackTrace()
        }
        return packageInfo != null
    }
}
