/*
 * Fetches the labels over HTTP with RxJava, off the main thread, and hands them to block on the
 * main thread.
 */
package com.yy.yinfu.room.biz.creator.service

import com.yy.yinfu.http.HttpConfig
import com.yy.yinfu.room.biz.creator.service.api.ICreateRoomApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.ServiceRegister

/** The room server's labels, over HTTP. */
@ServiceRegister
class RoomCreatorService : IRoomCreatorService {
    override fun queryAllLabel(block: (Int, List<LabelInfo>) -> Unit) {
        HttpConfig.createService("https://staging.example/").create(ICreateRoomApi::class.java).queryAllLabel()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ block(it.result, it.labels.orEmpty()) }, { block(-1, emptyList()) })
    }
}
