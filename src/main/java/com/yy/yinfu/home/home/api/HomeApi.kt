/*
 * Retrofit endpoints for the home list, its further pages and keyword search. Each takes its URL
 * at call time and emits one parsed response.
 */
package com.yy.yinfu.home.home.api

import com.yy.yinfu.home.home.bean.HomeEntity
import com.yy.yinfu.home.home.bean.HomeLoadMore
import com.yy.yinfu.home.search.bean.SearchEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

interface HomeApi {
    @GET
    fun fetchHomeData(@Url url: String): @JvmSuppressWildcards Observable<HomeEntity>

    @GET
    fun fetchHomeLoadMore(@Url url: String): @JvmSuppressWildcards Observable<HomeLoadMore>

    @GET
    fun searchKeywordData(@Url url: String): @JvmSuppressWildcards Observable<SearchEntity>

    companion object {

    }
}
