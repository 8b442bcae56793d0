/*
 * Retrofit interface whose single GET takes the whole relative path and query as @Url, resolves it
 * against HOST and emits the response body as a Gson JsonObject.
 */
package com.yy.yinfu.login

import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

interface ILoginApi {

    companion object {
        val HOST :String = "https://api-test.example/api/"
    }

    @GET
    fun request(@Url url: String): Observable<JsonObject>

}
