/*
 * Retrofit GET endpoint that takes a caller-built full URL and emits the parsed UserInfoEntity.
 */
package com.yy.yinfu.room.dialog.api

import com.yy.yinfu.room.dialog.bean.UserInfoEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

interface RoomSettingApi {
    @GET
    fun queryUserInfo(@Url url: String): Observable<UserInfoEntity>

    companion object
}
