/*
 * Declares Retrofit GET endpoints that fetch room share info and the full label list, each
 * returned as an RxJava Observable.
 */
package com.yy.yinfu.room.biz.creator.service.api

import android.support.annotation.Keep

import com.yy.yinfu.room.biz.creator.service.api.bean.LabelList
import com.yy.yinfu.room.biz.creator.service.api.bean.RoomShareInfo

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

@Keep
interface ICreateRoomApi {
  /**
   * The caller's string goes out as the data query parameter.
   */
  @GET("/api/public/yfroom/getshareroominfo.json")
  fun queryShareInfo(
    @Query("data") data: String
  ): Observable<RoomShareInfo>

  @GET("/api/public/yfroom/getalllabel.json")
  fun queryAllLabel(): Observable<LabelList>
}
