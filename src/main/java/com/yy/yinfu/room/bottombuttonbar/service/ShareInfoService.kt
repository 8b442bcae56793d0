/*
 * Fetches a room's share details over HTTP and hands them to a caller callback. queryShareInfo
 * puts roomId and uid into a data query parameter of a relative path and creates a Retrofit
 * IShareInfoApi whose @Url method takes that path. The request runs on the IO scheduler and its
 * result arrives on the main thread. The JSON fields are copied one by one into a ShareInfo, and
 * block is called only when result is 0, so a nonzero result or a failed request never reaches the
 * caller.
 */
package com.yy.yinfu.room.bottombuttonbar.service

import com.google.gson.JsonObject
import com.yy.yinfu.http.HttpConfig
import com.yy.yinfu.room.api.IShareInfoService
import com.yy.yinfu.room.api.share.ShareInfo
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Url
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog

@ServiceRegister
class ShareInfoService : IShareInfoService {


    override fun queryShareInfo(roomId: Long, uid: Long, block: (ShareInfo) -> Unit) {

        // roomId 12 and uid 34 give "…?data={roomid:12,uid:34}", built as plain text with no
        // escaping.
        val data = "public/yfroom/getshareroominfo.json?data={roomid:${roomId},uid:${uid}}"
            HttpConfig.createService("https://staging.example/api/").create(IShareInfoApi::class.java)
                .queryShareInfo(data)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : Observer<JsonObject> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: JsonObject) {
                        KLog.log("ShareInfo", "shareInfo onNext:$t")
                        val shareInfo = ShareInfo()
                        // A result of 0 means the remaining fields are read. Any other value only
                        // logs errorinfo.
                        val result =  t.get("result").asInt

                        shareInfo.setResult(result)
                        if (shareInfo.getResult() == 0) {
                            val name =  t.get("name").asString
                            shareInfo.setName(name)
                            val bulletin =  t.get("bulletin").asString
                            shareInfo.setBulletin(bulletin)
                            val cover =  t.get("cover").asString
                            shareInfo.setCover(cover)
                            // The keys owuid and owavatar hold the room owner's uid and avatar.
                            val ownerId =  t.get("owuid").asLong
                            shareInfo.setOwnerUid(ownerId)
                            val ownerAvatar =  t.get("owavatar").asString
                            shareInfo.setOwnerAvatar(ownerAvatar)
                            val onlineNum =  t.get("onlinenum").asLong
                            shareInfo.setOnlineNum(onlineNum)
                            val uidName =  t.get("uidname").asString
                            shareInfo.setUidName(uidName)
                            // 分享将成为的URL
                            val shareUrlPrefix =  t.get("extrainfo").asJsonObject
                                .get("shareurlprefix").asString
                            shareInfo.setShareUrlPrefix(shareUrlPrefix)
                            // The same prefix string is stored both as the share URL prefix and as
                            // the URL.
                            shareInfo.setUrl(shareUrlPrefix)
                            block(shareInfo)
                        } else {
                            KLog.log("ShareInfo", "Error = ${t.get("errorinfo").asString}")
                        }
                    }

                    // Failures are dropped here, so the caller's block is simply never invoked.
                    override fun onError(e: Throwable) {
                    }

                })
    }

    interface IShareInfoApi {
        @GET
        fun queryShareInfo(@Url url: String): Observable<JsonObject>
    }
}
