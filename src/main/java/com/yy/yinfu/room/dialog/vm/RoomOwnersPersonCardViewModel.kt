/*
 * Loads a user's profile for a person card, follows or unfollows that user, and sends flowers,
 * reporting outcomes through single-fire LiveData events. queryUserInfo builds a GET URL from
 * JSON-encoded parameters plus the getToken suffix. It runs the request on the IO scheduler and
 * handles the response on the main thread, storing a successful entity in userInfoItem. ruid and
 * disposable are shared state: ruid remembers the last queried user so onFlowerEvent can refetch
 * it, and disposable holds the one request in flight. Flower events only reach onFlowerEvent after
 * onViewModelCreate has subscribed to Sly.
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

class RoomOwnersPersonCardViewModel(app: Application) : FragmentViewModel(app) {
    /**
     * Last uid passed to queryUserInfo; onFlowerEvent reuses it to refresh the card.
     */
    var ruid: Long = 0L
    var userInfoItem: UserInfoEntity? = null

    var queryUserInfoEvent = SingleLiveEvent<String>()
    var followSucceedEvent = SingleLiveEvent<String>()
    /**
     * Carries the follow service's msg, which may be null.
     */
    var followFailedEvent = SingleLiveEvent<String?>()

    /**
     * Payload strings posted to queryUserInfoEvent; observers compare against these values.
     */
    val fetchSucceed = "SUCCEED"
    val fetchFailed = "FAILED"

    override fun onViewModelCreate(context: Context) {
        super.onViewModelCreate(context)
        // Registration lets onFlowerEvent receive events; it is undone in onViewModelDestroy.
        Sly.instance.subscribe(this)
    }

    override fun onViewModelDestroy() {
        super.onViewModelDestroy()
        Sly.instance.unSubscribe(this)
        // Cancels any in-flight profile request so its callbacks do not post after destruction.
        disposable?.dispose()
    }

    var disposable: Disposable? = null

    fun queryUserInfo(uid: Long) {
        ruid = uid
        val paramsMap: HashMap<String, String> = hashMapOf()
        paramsMap["ruid"] = uid.toString()
        paramsMap["uid"] = ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid().toString()
        val jsonData = convertJsonReqParam("internal/yfuser/queryUserInfo.json?", paramsMap)
        // Only one request is tracked, so a new query cancels the previous one and a stale
        // response cannot overwrite a newer result.
        disposable?.let {
            it.dispose()
        }
        disposable = HttpConfig.createService("https://test.example/api/").create(RoomSettingApi::class.java)
                .queryUserInfo(jsonData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.d("RoomPersonCardViewModel", it.toString())
                    // Only resultCode 0 counts as success; on failure userInfoItem keeps its
                    // previous value.
                    if (it.resultCode == 0) {

                        userInfoItem = it
                        queryUserInfoEvent.setValue(fetchSucceed)
                    } else {
                        queryUserInfoEvent.setValue(fetchFailed)
                    }
                }, {
                    // Network or parsing errors are reported the same way as a nonzero resultCode.
                    queryUserInfoEvent.setValue(fetchFailed)
                    KLog.d("RoomPersonCardViewModel", it.message.toString())
                }
                )
    }


    /**
     * 依据参数生成json明文字符串
     * @param url 请求路径
     * @param map 参数集
     */
    fun convertJsonReqParam(url: String, map: HashMap<String, String>): String {
        // For example, the map {ruid=5} yields the url, then data={"ruid":"5"}, then the getToken
        // suffix; the JSON is appended without URL encoding.
        val jsonData = JSONObject(map as Map<*, *>).toString()
        return "$url" + "data=" + jsonData + getToken()
    }

    fun getToken(): String? {
        val token = "&__opt=${
        ServiceManager.getService(IUserLoginInfoService::class.java)?.getOTP()
        }"
        return token
    }

    fun requestFollow(uid: Long, action: Int) {
        // Action 1 follows and any other value unfollows; both paths post the status on code 0 and
        // the message otherwise.
        if (action == 1) {
            ServiceManager.getService(IFollowService::class.java)?.follow(uid) { code, status, msg ->
                if (code == 0) {
                    followSucceedEvent.setValue(status.toString())
                } else {
                    followFailedEvent.setValue(msg)
                }

            }
        } else {
            ServiceManager.getService(IFollowService::class.java)?.unFollow(uid) { code, status, msg ->
                if (code == 0) {
                    followSucceedEvent.setValue(status.toString())
                } else {
                    followFailedEvent.setValue(msg)
                }
            }
        }

    }

    public fun sendFlower(receiverUID:Long){
        val extendInfo = mutableMapOf<String, String>()
        // Falls back to room id 0 when the room service is unavailable.
        val sid = ServiceManager.getService(IRoomApiService::class.java)?.getCurrentRoomId() ?: 0L

        ServiceManager.getService(IFlowerService::class.java)?.sendFlowerReq(
                sid,
                0,
                receiverUID, 0L, 1, extendInfo)
    }


    @MessageBinding
    fun onFlowerEvent(event: FlowerMessageEvent) {
        // Only type 3 with result 0 triggers a refetch of the last queried user through ruid.
        if (event.type == 3 && event.result == 0) {
            queryUserInfo(ruid)
        }

    }
}
