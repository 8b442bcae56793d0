/*
 * A Retrofit API with a single GET; the caller builds the whole relative URL, query included, and
 * it resolves against BASE_URL.
 */
package com.yy.yinfu.home.personalworks.api

import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

interface ProductsApi {
    @GET
    fun request(@Url url: String): Observable<JsonObject>

    companion object {
        const val BASE_URL = "https://api-test.example/api/"
    }
}
