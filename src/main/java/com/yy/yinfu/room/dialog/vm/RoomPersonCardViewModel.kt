/*
 * Backs a room person card: it loads one user's profile over HTTP, follows or unfollows that user,
 * and sends a flower. queryUserInfo builds its request path through convertJsonReqParam and
 * getToken, runs the call on the io scheduler and handles the reply on the main thread. A
 * successful reply is stored in userInfoItem, and queryUserInfoEvent is posted with fetchSucceed
 * or fetchFailed. Follow outcomes go to two separate single-shot events. A successful flower event
 * reloads the profile for ruid, the uid from the most recent query.
 */
package com.yy.yinfu.room.dialog.vm

import android.app.Application
import android.content.Context

import com.yy.yinfu.arch.livedata.SingleLiveEvent
import com.yy.yinfu.arch.viewmodel.FragmentViewModel
import com.yy.yinfu.http.HttpConfig
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.gift.FlowerMessageEvent
import com.yy.yinfu.room.api.gift.IFlowerService
import com.yy.yinfu.room.dialog.api.RoomSettingApi
import com.yy.yinfu.room.dialog.bean.UserInfoEntity
import com.yy.yinfu.usercenter.api.IFollowService

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tv.athena.annotation.MessageBinding
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

import org.json.JSONObject

class RoomPersonCardViewModel(app: Application) : FragmentViewModel(app) {
    /**
     * Holds the in-flight profile request, and queryUserInfo replaces it on every call.
     */
    var disposable: Disposable? = null


    override fun onViewModelCreate(context: Context) {
        super.onViewModelCreate(context)
        // Paired with unregister in onViewModelDestroy, so onFlowerEvent is delivered only while
        // this view model is alive.
        Sly.instance.subscribe(this)
    }


    override fun onViewModelDestroy() {
        super.onViewModelDestroy()
        Sly.instance.unSubscribe(this)
    }

    var userInfoItem: UserInfoEntity? = null
    /**
     * Set on each query so that onFlowerEvent can reload the same user.
     */
    var ruid = 0L
    var queryUserInfoEvent: SingleLiveEvent<String> = SingleLiveEvent<String>()
    var roomPersonCardFollowSuccessEvent: SingleLiveEvent<String> = SingleLiveEvent<String>()
    var roomPersonCardFollowFailEvent: SingleLiveEvent<String> = SingleLiveEvent<String>()

    /**
     * 获取用户信息
     */
    fun queryUserInfo(uid: Long) {
        this.ruid = uid
        val data = HashMap<String, String>()
        data["ruid"] = uid.toString()
        val userInfoService =
            ServiceManager.getService(IUserLoginInfoService::class.java)
        // If no login service is registered, the safe call yields null, and toString turns it into
        // the text "null".
        data["uid"] = userInfoService?.getUid().toString()
        val path = convertJsonReqParam(
            "internal/yfuser/queryUserInfo.json?",
            data
        )
        // Cancelling the previous request means only the latest query can update userInfoItem and
        // the event, so a slow earlier reply cannot overwrite a newer user.
        disposable?.dispose()
        disposable = HttpConfig.createService("https://api-test.example/api/").create(RoomSettingApi::class.java)
            .queryUserInfo(path).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    KLog.info("RoomPersonCardViewModel", it.toString())
                    val data = it as UserInfoEntity
                    // A reply that arrives but has a nonzero resultCode counts as a failure, and
                    // userInfoItem keeps its previous value.
                    if (data.resultCode == 0) {
                        this.userInfoItem = data
                        queryUserInfoEvent.value = fetchSucceed
                    } else {
                        queryUserInfoEvent.value = fetchFailed
                    }
                },
                Consumer {
                    // Network or parsing errors post the same failure value as a bad resultCode,
                    // so observers cannot tell the two apart.
                    queryUserInfoEvent.value = fetchFailed
                    KLog.info("RoomPersonCardViewModel", it.message.toString())
                })
    }

    /**
     * These strings are the payloads that observers of queryUserInfoEvent receive, so observers
     * must compare against these exact values.
     */
    val fetchSucceed = "SUCCEED"
    val fetchFailed = "FAILED"

    /**
     * Create the joined url params, which are appended at the end of the [url].
     */
    fun convertJsonReqParam(url: String, map: HashMap<String, String>): String {
        // The path is built as url, then data=, then the map as JSON, then the token suffix. For
        // example, the base path gives "internal/yfuser/queryUserInfo.json?data={...}&__opt="
        // followed by the OTP. The JSON key order follows the HashMap.
        return "$url" + "data=" + JSONObject(map as Map<*, *>).toString() + getToken()
    }

    fun getToken(): String? {
        val userInfoService =
            ServiceManager.getService(IUserLoginInfoService::class.java)
        // The OTP is appended as-is, and it becomes the text "null" when no login service is
        // present.
        return "&__opt=" + userInfoService?.getOTP()
    }

    /**
     * 关注
     */
    fun requestFollow(uid: Long, action: Int) {
        // Only action 1 follows the user; any other value unfollows.
        if (action == 1) {
            var service = ServiceManager.getService(IFollowService::class.java)
            service?.run {
                follow(uid) { code, status, msg ->
                    if (code == 0) {
                        // On success, both follow and unfollow post the callback's status as text
                        // to the same success event.
                        roomPersonCardFollowSuccessEvent.value = status.toString()
                    } else {
                        roomPersonCardFollowFailEvent.value = msg
                    }
                }
            }
        } else {
            // If IFollowService is unavailable, no callback runs and neither event fires.
            val service = ServiceManager.getService(IFollowService::class.java)
            service?.run {
                unFollow(uid) { code, status, msg ->
                    if (code == 0) {
                        roomPersonCardFollowSuccessEvent.value = status.toString()
                    } else {
                        roomPersonCardFollowFailEvent.value = msg
                    }
                }
            }

        }
    }

    /**
     * 送花
     */
    fun sendFlower(receiverUID: Long) {
        val extendInfo = mutableMapOf<String, String>()
        val roomService = ServiceManager.getService(IRoomApiService::class.java)
        // Falls back to room id 0 when no room service is registered.
        val sid = roomService?.getCurrentRoomId() ?: 0L
        val flowerService = ServiceManager.getService(IFlowerService::class.java)
        flowerService?.run {
            // The result of sending is not returned here; it arrives later through onFlowerEvent.
            sendFlowerReq(sid, 0, receiverUID, 0L, 1, extendInfo)
        }
    }

    /**
     * 是否送花成功
     */
    @MessageBinding
    fun onFlowerEvent(event: FlowerMessageEvent) {
        // Only type 3 with result 0 triggers a reload. It reloads the uid last passed to
        // queryUserInfo, and ruid is still 0 if no query has run.
        if (event.type == 3 && event.result == 0) {
            queryUserInfo(ruid)
        }

    }
}
