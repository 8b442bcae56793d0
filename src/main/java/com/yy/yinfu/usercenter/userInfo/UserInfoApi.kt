package com.yy.yinfu.usercenter.userInfo

import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

interface UserInfoApi {
    @GET
    fun queryUserInfo(@Url url: String): Observable<JsonObject>

    companion object {
        fun baseUrl() = "https://user.example/api/"
    }
}
