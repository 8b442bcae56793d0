/*
 * Sends follow and unfollow requests for a user through the transmit service, and queries one
 * user's follow status over HTTP. All four follow and unFollow overloads funnel into
 * sendFollowRequest. It rejects a null or zero uid, builds a Follow.FollowUserReq carrying the
 * action code, and on reply calls the caller's callback. It also posts a FollowEvent or
 * UnFollowEvent through Sly so other listeners learn the outcome. batchQueryFollowStatus builds a
 * JSON query with the login service's OTP and hands the status to its callback on the main thread.
 */
package com.yy.yinfu.usercenter.follow

import android.annotation.SuppressLint
import com.google.gson.JsonObject
import com.yy.yinfu.http.HttpConfig
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.MessageSvcReq
import com.yy.yinfu.svc.api.TransmitException
import com.yy.yinfu.usercenter.api.IFollowService
import com.yy.yinfu.usercenter.api.event.FollowEvent
import com.yy.yinfu.usercenter.api.event.UnFollowEvent
import com.yy.yinfu.usercenter.follow.nano.Follow
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.annotation.ServiceRegister
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import java.util.ArrayList
import java.util.HashMap

@ServiceRegister
class FollowService : IFollowService {

    override fun follow(uid: Long?,
                        block: (code: Int, action: Int, errorMsg: String) -> Unit) {
        sendFollowRequest(uid, FOLLOW, block)
    }

    override fun unFollow(uid: Long?,
                          block: (code: Int, action: Int, errorMsg: String) -> Unit) {

        sendFollowRequest(uid, UNFOLLOW, block)
    }

    /**
     * Overloads without a callback pass an empty lambda, so their results reach other code only
     * through the posted events.
     */
    override fun follow(uid: Long?) {
        sendFollowRequest(uid, FOLLOW) { code: Int, action: Int, errorMsg: String ->
        }
    }

    override fun unFollow(uid: Long?) {
        sendFollowRequest(uid, UNFOLLOW) { code: Int, action: Int, errorMsg: String ->
        }
    }

    @SuppressLint("CheckResult")
    private fun sendFollowRequest(followUid: Long?, action: Int, responseHandler: (code: Int, action: Int, errorMsg: String) -> Unit) {
        // A null uid becomes 0 and is rejected with code -1 before any request is built; the
        // handler still gets the action that was passed in.
        val uid = followUid ?: 0L
        if (uid == 0L) {
            responseHandler(-1, action, "uid can not be zero!")
            KLog.e(TAG, "fellow fail illegal argument uid 0")
            return
        }

        val followUserReq = Follow.FollowUserReq()
        followUserReq.followid = uid
        followUserReq.opt = action

        val request = MessageSvcReq(FOLLOW_SVC, FOLLOW_CMD_REQ, followUserReq, Follow.FollowUserRsp::class.java)
        // If no ITransmitService is registered, response is null and the !! below throws
        // NullPointerException.
        val response = ServiceManager.getService(ITransmitService::class.java)?.sendRequest(request)
        response!!.subscribe(Consumer {
            val rsp = it.parsedBody
            KLog.i(TAG, "fellow suc,optType:${rsp.optType}")
            // Success always reports code 0 and the requested action, while the posted event
            // carries the server's optType instead.
            responseHandler(0, action, "")

            when(action){
                FOLLOW->Sly.instance.postMessage(FollowEvent(0, uid, rsp.optType))
                UNFOLLOW->Sly.instance.postMessage(UnFollowEvent(0, uid, rsp.optType))
            }

        }, Consumer {

            val e = it as TransmitException
            KLog.e(TAG, e.message.toString())
            // On failure the handler gets the transmit error code with action 0, and the event
            // carries optType 0, so listeners tell failures apart by the nonzero code.
            responseHandler(e.errCode, 0, e.message.toString())
            if (action == FOLLOW) {
                Sly.instance.postMessage(FollowEvent(e.errCode, uid, 0))
            } else {
                Sly.instance.postMessage(UnFollowEvent(e.errCode, uid, 0))
            }

        })

    }

    override fun queryFollow(block: (code: Int, errorMsg: String) -> Unit) {

    }


    override fun batchQueryFollowStatus(uid : Long,
                                        block: (status:Int) -> Unit) {
        val jsonObject=JSONObject()
        val uidList=ArrayList<Long>()
        uidList.add(uid)
        val extendInfo=HashMap<Any,Any>()
        jsonObject.put("uidlist",JSONArray(uidList))
        jsonObject.put("extendInfo",JSONObject(extendInfo))
        val otp=ServiceManager.getService(IUserLoginInfoService::class.java)?.getOTP()
        // The JSON and OTP go into the query string as they are, e.g.
        // data={"uidlist":[123],"extendInfo":{}}.
        val params="internal/yffollow/batchQueryFollowStatus.json?data=${jsonObject}&__opt=${otp}"
        HttpConfig.createService(FollowApi.baseUrl()).create(FollowApi::class.java)
                .getFollowStatus(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(object : Observer<JsonObject> {
                    override fun onNext(t: JsonObject) {
                        KLog.i(TAG, "batchQueryFollowStatus onNext:${t}")
                        // block runs only when rescode is present and 0; any other reply leaves
                        // the callback uncalled.
                        if(t.has("rescode")) {
                            val rescode=t.get("rescode")
                            val code=rescode.asInt
                            if(code==0) {
                                val status = t.get("status")
                                val entrySet = status.asJsonObject
                                // Status is keyed by the uid as a string, e.g.
                                // {"rescode":0,"status":{"123":1}} gives block(1) for uid 123.
                                val value = entrySet.get(uid.toString())
                                block(value.asInt)
                            }
                        }
                    }

                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        KLog.i(TAG, "batchQueryFollowStatus onError:${e}")
                        // Network and parse errors report status 0 to the caller.
                        block(0)
                    }

                })
    }



    companion object {
        private const val TAG = "FollowService"
        /**
         * Action codes sent as opt in the request and used to choose which event type is posted.
         */
        private const val FOLLOW = 1
        private const val UNFOLLOW = 2
        /**
         * Service name and command that route the follow request in MessageSvcReq.
         */
        private val FOLLOW_SVC = "svc_yf_follow"
        private val FOLLOW_CMD_REQ = "OnFollowUserReq"
    }

}
