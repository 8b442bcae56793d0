/*
 * Retrofit interface that issues a GET to a full URL supplied by the caller and emits the response
 * body as a JSON object through an RxJava Observable.
 */
package com.yy.yinfu.common.share

import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

interface IShareResourceApi {
    companion object{
        val host: String = "http://test.app.example/api/"
    }

    @GET
    fun getShareResource(@Url url: String): Observable<JsonObject>
}
