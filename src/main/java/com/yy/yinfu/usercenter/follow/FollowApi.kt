/*
 * Retrofit service that fetches follow status from a full URL given on each call, returned as a
 * Gson JsonObject stream.
 */
package com.yy.yinfu.usercenter.follow

import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

interface FollowApi {
    @GET
    fun getFollowStatus(@Url url: String): Observable<JsonObject>

    companion object {
        fun baseUrl() = "https://follow.example/api/"
    }
}
