/*
 * Drives the login screen: it validates phone and verification-code input, starts phone, WeChat or
 * QQ login through AuthCore, and reacts to the results through one IAuthListener registered at
 * construction. Results reach the UI through two SingleLiveEvents. loadingEvent is raised when a
 * request starts and lowered by the success and failure callbacks. loginStateEvent fires after
 * gotoHome has navigated and reported analytics. When AuthCore intercepts a login, the profile is
 * fetched, or created when the fetch returns rescode 3, before AuthCore.updateProfile gets a name
 * and avatar. The owner must call onViewModelDestroy to unregister the listener.
 */
package com.yy.yinfu.login.activity

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.content.pm.PackageManager
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.google.gson.JsonObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yy.yinfu.arch.livedata.SingleLiveEvent
import com.yy.yinfu.crossplatform.api.ICrossPlatformPassagewayService
import com.yy.yinfu.home.api.IHomeNavigatorService
import com.yy.yinfu.login.LoginHttpRequest
import com.yy.yinfu.login.R
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.login.api.base.LoginType
import com.yy.yinfu.login.api.base.UserBaseInfo
import com.yy.yinfu.utils.NetworkUtils

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import tv.athena.auth.api.Account
import tv.athena.auth.api.AuthCore
import tv.athena.auth.api.AuthFailResult
import tv.athena.auth.api.IAuthListener
import tv.athena.core.service.ServiceManager
import tv.athena.hiido.api.IHiidoService
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.impl.util.MetaDataUtils
import tv.athena.util.AppContext
import tv.athena.util.EmptyUtils
import tv.athena.util.toast.ToastUtil

class LoginViewModel(context: Application) : AndroidViewModel(context) {

    /** 登录成功的事件 **/
    val loginStateEvent = SingleLiveEvent<Boolean>()

    /** 登录请求进行中的状态 **/
    val loadingEvent = SingleLiveEvent<Boolean>()

    /**
     * Hiido event keys: LOGIN_EVENT is passed as the event id on every report in this class, and
     * the other codes name the step. An attempt code is sent when a login starts, and the matching
     * success code is sent from gotoHome.
     */
    companion object {

        val LOGIN_EVENT = "10001"

        val LOGIN_SHOW_EVENT = "0001"

        val PHONE_LOGIN_EVENT = "0002"

        val PHONE_LOGIN_SUCCESS_EVENT = "0003"

        val WX_LOGIN_EVENT = "0004"

        val WX_LOGIN_SUCCESS_EVENT = "0005"

        val QQ_LOGIN_EVENT = "0006"

        val QQ_LOGIN_SUCCESS_EVENT = "0007"
    }

    /** 注册授权回调 **/
    private val mAuthListener = object : IAuthListener {

        // Authorization failure only clears the loading state and shows a fixed toast; nothing is
        // posted on loginStateEvent.
        override fun onAuthFailed() {
            loadingEvent.postValue(false)
            ToastUtil.show("授权失败")
        }

        // Success path: loading is cleared, then gotoHome handles navigation, analytics and the
        // new-user profile editor using the account's isNewUser flag.
        override fun onLoginSuccess(info: Account) {
            KLog.info("LoginViewModel", "onLoginSuccess account:$info")
            loadingEvent.postValue(false)
            ToastUtil.show("登录成功")
            gotoHome(info.isNewUser)
        }

        // Answer to requestVerificationCode. Code 0 forwards to the callback stored by
        // getVerificationCode, which stays null until a request has passed validation, so the ?.
        // call then does nothing.
        override fun onRequestVerificationCodeRes(result: AuthFailResult) {
            KLog.info("LoginViewModel", "onRequestVerificationCodeRes result=$result")
            if (result.code == 0) {
                verificationCodeListener?.onCodeSent()
            } else {
                // A failed send is blamed on the network only when no connection is available;
                // otherwise the generic send-failure toast is shown.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.show("你的网络不行了，请检查下自己的网络！")
                    return
                }
                ToastUtil.show("短信验证码发送失败，请稍后再试")
            }
        }

        override fun onLoginFailed(result: AuthFailResult) {
            KLog.info("LoginViewModel", "onLoginFailed:$result")
            loadingEvent.postValue(false)
            // Known codes get a plain toast; any other code builds a custom toast whose feedback
            // phrase can be tapped.
            when (result.code) {

                // 登录超时
                900003 -> ToastUtil.show("登录超时")

                // 验证码错误
                400011 -> ToastUtil.show("验证码错误，请检查或点击反馈")

                // 验证码过期
                400012 -> ToastUtil.show("验证码过期，请重新获取")

                else -> {
                    val toast = Toast.makeText(AppContext.get(), "", Toast.LENGTH_LONG)
                    // The spans depend on these characters being present. indexOf("给") is 10 and
                    // lastIndexOf("馈") + 1 is 17, the string length. So the underline, click and
                    // background spans cover the last seven characters, indexes 10 to 16, while
                    // the text colour spans the whole string from 0.
                    val builder = SpannableString("音福K歌:登录失败？给我们一个反馈")

                    builder.setSpan(UnderlineSpan(),
                            builder.indexOf("给"),
                            builder.lastIndexOf("馈") + 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                    // FeedbackSpan gets this same toast, so a tap can cancel it before opening the
                    // feedback page.
                    builder.setSpan(FeedbackSpan(toast),
                            builder.indexOf("给"),
                            builder.lastIndexOf("馈") + 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                    builder.setSpan(ForegroundColorSpan(Color.parseColor("#ccffffff")),
                            0,
                            builder.lastIndexOf("馈") + 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                    builder.setSpan(BackgroundColorSpan(Color.parseColor("#00ffffff")),
                            builder.indexOf("给"),
                            builder.lastIndexOf("馈") + 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                    // LinkMovementMethod is what routes touches on the TextView to the
                    // ClickableSpan; without it the span never receives onClick.
                    val view = TextView(getApplication<Application>())
                    view.text = builder
                    view.textSize = 12F
                    view.movementMethod = LinkMovementMethod.getInstance()
                    view.isClickable = true
                    view.background = AppContext.get().resources.getDrawable(R.drawable.bg_login_toast)
                    view.setPadding(50, 40, 50, 40)

                    // The styled TextView replaces the toast's default view, so the empty text
                    // passed to makeText is never shown.
                    toast.view = view

                    toast.setGravity(Gravity.CENTER, 0, 0)

                    // 通过反射替换 Toast 窗口的标志位，去掉不可触摸标志，使反馈链接可点击
                    try {
                        // Reaches the toast's private mTN field and its mParams window parameters.
                        // If either field does not exist on the running Android version,
                        // getDeclaredField throws NoSuchFieldException. The catch then logs an
                        // error and the toast still shows with its default flags.
                        val mTNField = toast.javaClass.getDeclaredField("mTN")
                        if (mTNField != null) {
                            mTNField.isAccessible = true
                            val mTN = mTNField.get(toast)
                            val mParamsField = mTN.javaClass.getDeclaredField("mParams")
                            if (mParamsField != null) {
                                mParamsField.isAccessible = true
                                val mParams = mParamsField.get(mTN)
                                if (mParams != null && mParams is WindowManager.LayoutParams) {
                                    // The assignment replaces every flag with exactly these two
                                    // rather than clearing a single bit, so FLAG_NOT_TOUCHABLE and
                                    // any other default flag are dropped.
                                    mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                }
                            }
                        }
                    } catch(e:Exception) {
                        KLog.error("LoginViewModel", "toast反射失败")
                    }

                    // Shown whether or not the flag change succeeded.
                    toast?.show()

                }
            }
        }

        // Called with the logged-in account. getMyProfile then ends, directly or through
        // createProfile, in an AuthCore.updateProfile call on each of its response and error
        // paths.
        override fun onLoginInterceptor(account: Account) {
            KLog.info("LoginViewModel", "onLoginInterceptor:$account")
            getMyProfile(account)
        }
    }

    /**
     * Set by getVerificationCode after its checks pass and read by onRequestVerificationCodeRes.
     * It is never cleared, so a later code result reaches the last callback passed in.
     */
    private var verificationCodeListener: SendCodeCallback? = null

    /** 微信安装包名 **/
    private val wechatPackageName = "com.tencent.mm"

    /** QQ安装包名 **/
    private val qqPackageName = "com.tencent.mobileqq"

    /**
     * The listener is registered once per instance at construction and removed only in
     * onViewModelDestroy.
     */
    init {
        AuthCore.addListener(mAuthListener, true)
    }

    /**
     * subscribeOn(io) runs the request on an IO thread, and observeOn(mainThread) delivers onNext
     * and onError on the main thread. If requestMyProfile returns null, the chain is skipped and
     * AuthCore.updateProfile is not called.
     */
    private fun getMyProfile(account: Account) {
        LoginHttpRequest.requestMyProfile()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<JsonObject> {
                    override fun onNext(response: JsonObject) {
                        KLog.debug("LoginViewModel", "getMyProfile onNext:$response")
                        // rescode 0 with a profile stores the UserBaseInfo and passes its name and
                        // avatar with isNewUser false. rescode 3 hands over to createProfile.
                        // Anything else, including rescode 0 without a profile, falls through to
                        // the fallback below.
                        if (response.has("rescode")) {
                            val rescodeElement = response.get("rescode")
                            if (rescodeElement.asInt == 0) {
                                if (response.has("profile")) {
                                    val profileElement = response.get("profile")

                                    // The profile field is read as a JSON string, not an object,
                                    // and that text is passed to UserBaseInfo.
                                    val profile = profileElement.asString
                                    val info = UserBaseInfo(profile)
                                    ServiceManager.instance.getService(IUserLoginInfoService::class.java)?.updateUserBaseInfo(info)
                                    AuthCore.updateProfile(account.uid, info.getName(), info.getHeadUrl(), false)
                                    return
                                }
                            } else if (rescodeElement.asInt == 3) {
                                createProfile(account)
                                return
                            }
                        }

                        // Fallback: an empty name, the account's own avatar URL and its original
                        // isNewUser flag.
                        AuthCore.updateProfile(account.uid, "", account.headUrl.toString(), account.isNewUser)
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    // A failed request still ends in updateProfile, with the same values as the
                    // fallback.
                    override fun onError(e: Throwable) {
                        KLog.debug("LoginViewModel", "getMyProfile onError:$e")
                        AuthCore.updateProfile(account.uid, "", account.headUrl.toString(), account.isNewUser)
                    }

                    override fun onComplete() {

                    }
                })
    }


    /**
     * Creates a server profile from the account's nickname and avatar URL; threading and a null
     * request behave as in getMyProfile.
     */
    private fun createProfile(account: Account) {
        LoginHttpRequest.requestCreateProfile(account.nickName, account.headUrl.toString())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<JsonObject> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(response: JsonObject) {
                        KLog.debug("LoginViewModel", "createProfile onNext:$response")
                        // rescode 0 with a profile stores it and reports isNewUser true. rescode 5
                        // reports a fixed default name with the account avatar and isNewUser true.
                        // Other responses and errors use the same fallback as getMyProfile.
                        if (response.has("rescode")) {
                            val rescodeElement = response.get("rescode")
                            if (rescodeElement.asInt == 0) {
                                if (response.has("profile")) {
                                    val profileElement = response.get("profile")

                                    val profile = profileElement.asString
                                    val info = UserBaseInfo(profile)
                                    ServiceManager.instance.getService(IUserLoginInfoService::class.java)?.updateUserBaseInfo(info)
                                    AuthCore.updateProfile(account.uid, info.getName(), info.getHeadUrl(), true)
                                    return
                                }
                            } else if (rescodeElement.asInt == 5) {
                                AuthCore.updateProfile(account.uid, "音福", account.headUrl.toString(), true)
                                return
                            }
                        }

                        AuthCore.updateProfile(account.uid, "", account.headUrl.toString(), account.isNewUser)
                    }

                    override fun onError(e: Throwable) {
                        KLog.error("LoginViewModel", "createProfile onError:$e")
                        AuthCore.updateProfile(account.uid, "", account.headUrl.toString(), account.isNewUser)
                    }

                    override fun onComplete() {

                    }
                })

    }

    /**
     * 登录完成之后的逻辑处理
     */
    fun gotoHome(isNewUser: Boolean) {

        // The home route is requested first; analytics and the new-user editor follow it.
        ServiceManager.instance.getService(IHomeNavigatorService::class.java)?.toHome()

        // A missing IUserLoginInfoService leaves loginType null, which skips all success reporting
        // but still posts loginStateEvent.
        var loginType: LoginType? = ServiceManager.instance.getService(IUserLoginInfoService::class.java)?.getLoginType()

        if (loginType != null) {
            when (loginType) {
                LoginType.PHONE -> {
                    ServiceManager.instance.getService(IHiidoService::class.java)?.reportEvent(0L, LOGIN_EVENT, PHONE_LOGIN_SUCCESS_EVENT)

                    // Only new phone-login users are sent to the Flutter personEdit page, with the
                    // stored user info as a JSON string; new WeChat and QQ users are not.
                    if (isNewUser) {
                        ServiceManager.instance.getService(ICrossPlatformPassagewayService::class.java)?.toFlutterActivity(null, null, "personEdit",
                                ServiceManager.instance.getService(IUserLoginInfoService::class.java)?.getUserBaseInfo()?.getJSONString())
                    }
                }
                LoginType.WECHAT -> ServiceManager.instance.getService(IHiidoService::class.java)?.reportEvent(0L, LOGIN_EVENT, WX_LOGIN_SUCCESS_EVENT)
                LoginType.QQ -> ServiceManager.instance.getService(IHiidoService::class.java)?.reportEvent(0L, LOGIN_EVENT, QQ_LOGIN_SUCCESS_EVENT)
                else -> Unit
            }
        }

        // Posted last, after navigation and reporting have been triggered.
        loginStateEvent.postValue(true)
    }

    /**
     * 获取手机验证码
     */
    fun getVerificationCode(phoneNumber: String?, verificationCodeListener: SendCodeCallback) {

        // For example, null or "" fails isEmpty, and the 10-character "1380013800" fails the
        // length check. Only exactly 11 characters pass; the characters themselves are not
        // checked.
        if (EmptyUtils.isEmpty(phoneNumber) || phoneNumber?.length != 11) {
            ToastUtil.show("请输入11位有效的手机号")
            return
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show("你的网络不行了，请检查下自己的网络！")
            return
        }

        // Stored only after validation, so a rejected number leaves the previous callback in
        // place.
        this.verificationCodeListener = verificationCodeListener

        AuthCore.requestVerificationCode(86, phoneNumber)
    }

    /**
     * 手机登录
     */
    fun phoneLogin(phoneNumber: String?, verificationCode: String?) {

        if (EmptyUtils.isEmpty(phoneNumber) || phoneNumber?.length != 11) {
            ToastUtil.show("请输入11位有效的手机号")
            return
        }

        // The code must be exactly four characters; "123" or "12345" are rejected before any
        // network check.
        if (EmptyUtils.isEmpty(verificationCode) || verificationCode?.length != 4) {
            ToastUtil.show("请输入4位正确的验证码")
            return
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show("你的网络不行了，请检查下自己的网络！")
            return
        }

        // The attempt is reported only after all input checks pass, before loading is shown and
        // the request sent.
        ServiceManager.instance.getService(IHiidoService::class.java)?.reportEvent(0L, LOGIN_EVENT, PHONE_LOGIN_EVENT)

        // 显示加载框，需要手动去隐藏
        loadingEvent.postValue(true)

        AuthCore.phoneLogin(86, phoneNumber, verificationCode)
    }

    /**
     * 第三方登录
     */
    fun thirdPartyLogin(activity: AeFragmentActivity, type: LoginType) {

        // 检查网络状况
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show("你的网络不行了，请检查下自己的网络！")
            return
        }

        // Each supported provider is checked for its installed app before reporting, showing
        // loading and starting AuthCore. Any other LoginType only logs a warning and leaves
        // loading untouched.
        when (type) {
            LoginType.WECHAT -> {
                if (isWeChatInstall()) {

                    ServiceManager.instance.getService(IHiidoService::class.java)?.reportEvent(0L, LOGIN_EVENT, WX_LOGIN_EVENT)

                    // 显示加载框，需要手动去隐藏
                    loadingEvent.postValue(true)
                    AuthCore.thirdPartyLogin(activity, ThirdPartyProduct.WECHAT)
                } else {
                    ToastUtil.show("你暂未安装微信，请使用其它方式登录")
                }
            }
            LoginType.QQ -> {
                if (isQQInstall()) {

                    ServiceManager.instance.getService(IHiidoService::class.java)?.reportEvent(0L, LOGIN_EVENT, QQ_LOGIN_EVENT)

                    // 显示加载框，需要手动去隐藏
                    loadingEvent.postValue(true)
                    AuthCore.thirdPartyLogin(activity, ThirdPartyProduct.QQ)
                } else {
                    ToastUtil.show("你暂未安装QQ，请使用其它方式登录")
                }
            }

            else -> KLog.warn("LoginViewModel", "thirdPartyLogin type warning:$type")
        }
    }

    /**
     * Must be called by the owner when the screen goes away; without it the listener added in init
     * stays registered with AuthCore.
     */
    fun onViewModelDestroy() {
        KLog.info("LoginViewModel", "onViewModelDestroy")
        AuthCore.removeListener(mAuthListener)
    }

    fun isQQInstall(): Boolean {
        return isInstalled(qqPackageName)
    }

    /**
     * Falls back to the WeChat SDK check when the package lookup fails. The app id comes from
     * manifest meta-data under com.tencent.mm.CONSUMER_KEY.
     */
    fun isWeChatInstall(): Boolean {
        if (isInstalled(wechatPackageName)) {
            return true
        }

        val api = WXAPIFactory.createWXAPI(AppContext.get(), MetaDataUtils.getString(AppContext.get(), "com.tencent.mm.CONSUMER_KEY", ""), true)
        return api.isWXAppInstalled
    }

    /**
     * 判断是否安装了指定包名的应用
     */
    private fun isInstalled(packageName: String): Boolean {
        // getPackageInfo throws NameNotFoundException for a package that is not installed. That
        // exception is caught and printed, so the method returns false, while a returned
        // PackageInfo means true.
        val packageManager = AppContext.get().packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            if (packageInfo != null) {
                return true
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return false
    }

}
