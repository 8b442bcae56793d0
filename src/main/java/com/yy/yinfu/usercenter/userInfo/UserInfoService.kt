/*
 * Fetches a user's profile over HTTP and keeps the parsed models in an in-memory map keyed by uid.
 * getUserInfo answers from that map when an entry is under 30 minutes old and otherwise queries
 * the server, while getUserInfoWithCache always queries. Both requests run on an IO thread and
 * deliver on the main thread. Each stores a successful result and calls the block with the model,
 * or with null on failure.
 */
package com.yy.yinfu.usercenter.userInfo

import com.google.gson.JsonObject
import com.yy.yinfu.http.HttpConfig
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.usercenter.api.IUserInfoService
import com.yy.yinfu.usercenter.api.model.UserInfoModel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject
import tv.athena.annotation.ServiceRegister
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

/**
 * @Describe 获取用户信息服务
 */
@ServiceRegister
class UserInfoService : IUserInfoService {

    companion object {
        private const val TAG: String = "UserInfoService"
    }

    /**
     * 个人信息缓存
     */
    val userInfoCache: MutableMap<Long, UserInfoModel>? by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The map is created on first use, and entries are written only from onNext, which runs on
        // the main thread.
        mutableMapOf<Long, UserInfoModel>()
    }

    override fun getUserInfo(uid: Long, block: (data: UserInfoModel?) -> Unit) {
        if (userInfoCache?.get(uid) != null) {
            // The current time is taken in seconds to match updateTime. For example, an entry
            // stamped 1000 is served until time reaches 2800, after which the server is queried
            // again.
            val time = System.currentTimeMillis() / 1000
            if (time - userInfoCache?.get(uid)!!.updateTime < 30 * 60) {// 半个小时刷新一次
                block(userInfoCache?.get(uid))
                return
            }
        }
        val json = JSONObject()
        json.put("ruid", uid)
        val otp = ServiceManager.getService(IUserLoginInfoService::class.java)?.getOTP()
        // The JSON is embedded as query text, for example {"ruid":42}. If the login service is
        // missing, otp is null and the text "null" is inserted.
        val trueUrl = "internal/yfuser/queryUserInfo.json?data=$json&__opt=$otp"
        // subscribeOn puts the network call on an IO thread, and observeOn moves the callbacks,
        // and with them block and the cache writes, to the main thread.
        HttpConfig.createService(UserInfoApi.baseUrl())
                .create(UserInfoApi::class.java)
                .queryUserInfo(trueUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<JsonObject> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: JsonObject) {
                        KLog.d(TAG, "getUserInfo onNext:$t")
                        // Only a body with rescode 0 and an info field yields a model; any other
                        // shape or code reports null.
                        if (t.has("rescode")) {
                            if (t.get("rescode").asInt == 0) {
                                if (t.has("info")) {
                                    val info = t.get("info").asString
                                    val userInfoModel = UserInfoModel(info)
                                    // 简单实现缓存
                                    if (userInfoCache?.size!! > 300) {
                                        userInfoCache?.clear()
                                    }
                                    // This overwrites any older entry for the same uid.
                                    userInfoCache?.put(uid, userInfoModel)
                                    block(userInfoModel)
                                } else {
                                    block(null)
                                }
                            } else {
                                block(null)
                            }
                        } else {
                            block(null)
                        }
                    }

                    override fun onError(e: Throwable) {
                        KLog.d(TAG, "getUserInfo onError:$e")
                        // Request errors also report null, so the caller gets null on every
                        // failure path.
                        block(null)
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * Skips the cache lookup and always queries the server, yet a successful response still
     * updates the cache, so a later getUserInfo call can answer from it.
     */
    override fun getUserInfoWithCache(uid: Long, block: (data: UserInfoModel?) -> Unit) {
        val json = JSONObject()
        json.put("ruid", uid)
        val otp = ServiceManager.getService(IUserLoginInfoService::class.java)?.getOTP()
        val trueUrl = "internal/yfuser/queryUserInfo.json?data=$json&__opt=$otp"
        HttpConfig.createService(UserInfoApi.baseUrl())
                .create(UserInfoApi::class.java)
                .queryUserInfo(trueUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<JsonObject> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: JsonObject) {
                        KLog.d(TAG, "getUserInfo onNext:$t")
                        if (t.has("rescode")) {
                            if (t.get("rescode").asInt == 0) {
                                if (t.has("info")) {
                                    val info = t.get("info").asString
                                    val userInfoModel = UserInfoModel(info)
                                    // 简单实现缓存
                                    if (userInfoCache?.size!! > 300) {
                                        userInfoCache?.clear()
                                    }
                                    userInfoCache?.put(uid, userInfoModel)
                                    block(userInfoModel)
                                } else {
                                    block(null)
                                }
                            } else {
                                block(null)
                            }
                        } else {
                            block(null)
                        }
                    }

                    override fun onError(e: Throwable) {
                        KLog.d(TAG, "getUserInfo onError:$e")
                        block(null)
                    }

                    override fun onComplete() {
                    }
                })
    }

}
