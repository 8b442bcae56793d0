package com.yy.yinfu.room.dialog.api

import com.yy.yinfu.room.dialog.bean.UserInfoEntity
import io.reactivex.Observable
import retrofit2.b.f
import retrofit2.b.x

interface RoomSettingApi {
    /**
     * Takes the full request path with its query string, as the caller builds it.
     */
    @f
    fun queryUserInfo(@x url: String): Observable<UserInfoEntity>

    companion object
}
