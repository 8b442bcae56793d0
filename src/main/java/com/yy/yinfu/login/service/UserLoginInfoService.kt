/*
 * Keeps the cached UserBaseInfo for the current user and answers login queries by delegating to
 * AuthModel and AuthCore. updateUserBaseInfo stores a given profile, fetches one through
 * LoginHttpRequest when signed in, or resets to an empty one. Each replacement of the cache posts
 * LoginEvent("userInfoChanged") on Sly, so listeners can reread getUserBaseInfo().
 */
package com.yy.yinfu.login.service

import com.google.gson.JsonObject
import com.yy.yinfu.login.LoginHttpRequest
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.login.api.base.LoginEvent
import com.yy.yinfu.login.api.base.LoginType
import com.yy.yinfu.login.api.base.UserBaseInfo
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.AuthCore
import tv.athena.auth.api.AuthModel
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.thirdparty.api.ThirdPartyProduct

@ServiceRegister
class UserLoginInfoService : IUserLoginInfoService {

    private val TAG = "UserLoginInfoService"
    /**
     * Updates assign a new instance, so a reference obtained earlier from getUserBaseInfo() keeps
     * the old data.
     */
    private var userBaseInfo = UserBaseInfo()


    override fun isLogined(): Boolean {
        return AuthModel.isLogined()
    }

    override fun getUid(): Long {
        return AuthModel.getUid()
    }

    override fun getUserBaseInfo(): UserBaseInfo = userBaseInfo
    override fun updateUserBaseInfo(info: UserBaseInfo?) {
        if (info != null) {
            KLog.info(TAG, "updateUserBaseInfo:" + info + " ")
            userBaseInfo = info
            Sly.instance.postMessage(LoginEvent("userInfoChanged"))
        } else if (isLogined()) {
            // The uid is set on the current object first, so it stays set even if the fetch fails
            // or returns no profile.
            userBaseInfo.setUid(AuthModel.getUid())
            // The request runs on the io scheduler and results are observed on the main thread, so
            // handleResponse writes userBaseInfo on the main thread.
            LoginHttpRequest.requestMyProfile()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe(object : Observer<JsonObject> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(t: JsonObject) {
                            handleResponse(t)
                        }

                        private fun handleResponse(t: JsonObject) {
                            // A response without rescode, with a nonzero rescode or without
                            // profile leaves the cache unchanged; for example, {"rescode":1}
                            // returns at the next check.
                            if (t.has("rescode")) {
                                val code = t.get("rescode").asInt
                                if (code != 0) {
                                    return
                                }
                                // isLogined() is checked again because the user may have signed
                                // out during the request, and a late profile would otherwise
                                // overwrite the cleared state.
                                if (t.has("profile") && isLogined()) {
                                    val profile: String = t.get("profile").asString
                                    userBaseInfo = UserBaseInfo(profile)
                                    KLog.info(TAG, "updateUserBaseInfo from net: t=$t \n userBaseInfo=$userBaseInfo")
                                    Sly.instance.postMessage(LoginEvent("userInfoChanged"))
                                }
                            }
                        }

                        // A failed request leaves userBaseInfo as it was, with only the uid set
                        // above.
                        override fun onError(e: Throwable) {

                        }

                        override fun onComplete() {

                        }
                    })
        } else {
            KLog.info(TAG, "userBaseInfo: clear")
            userBaseInfo = UserBaseInfo()
            Sly.instance.postMessage(LoginEvent("userInfoChanged"))
        }

    }

    override fun getLoginType(): LoginType {
        // NONE, meaning no third-party account, maps to PHONE, and any product other than QQ and
        // WECHAT maps to OTHER.
        return when (AuthModel.getAccountInfo().getThirdPartyProduct()) {
            ThirdPartyProduct.QQ -> {
                LoginType.QQ
            }
            ThirdPartyProduct.WECHAT -> {
                LoginType.WECHAT
            }
            ThirdPartyProduct.NONE -> {
                LoginType.PHONE
            }
            else -> {
                LoginType.OTHER
            }
        }
    }

    override fun isNewUser(): Boolean {
        return AuthModel.getAccountInfo().isNewUser()
    }

    /** The signed-in user's one-time password; none when nobody is signed in. */
    override fun getOTP(): String {
        // When nobody is signed in, AuthCore is not called at all.
        return if (isLogined()) AuthCore.getOTP("") else ""
    }
}
