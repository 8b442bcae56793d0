/*
 * Retrofit endpoints for the friends lists. Each takes its URL at call time through @Url, so
 * callers build the path and query string themselves. Each emits one parsed page as an RxJava
 * Observable.
 */
package com.yy.yinfu.home.find.api

import com.yy.yinfu.home.find.bean.FindEntity
import com.yy.yinfu.home.find.bean.MyRoomEntity
import com.yy.yinfu.home.find.bean.MySongFriendEntity
import com.yy.yinfu.home.find.bean.RecommendTeacherEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

interface FindApi {
    @GET
    fun queryFollowRoomList(@Url url: String): Observable<MyRoomEntity>

    @GET
    fun queryMySongFriend(@Url url: String): Observable<MySongFriendEntity>

    @GET
    fun queryFindData(@Url url: String): Observable<FindEntity>

    @GET
    fun queryRecommendTeacher(@Url url: String): Observable<RecommendTeacherEntity>
}
