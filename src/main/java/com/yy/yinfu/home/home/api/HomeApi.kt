package com.yy.yinfu.home.home.api

import com.yy.yinfu.home.home.bean.HomeEntity
import com.yy.yinfu.home.home.bean.HomeLoadMore
import com.yy.yinfu.home.search.bean.SearchEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

interface IHomeApi {
    @GET
    fun fetchAllHomeData(@Url url: String): @JvmSuppressWildcards Observable<HomeEntity?>

    @GET
    fun loadSingListData(@Url url: String): @JvmSuppressWildcards Observable<HomeLoadMore?>

    @GET
    fun searchKeywordData(@Url url: String): @JvmSuppressWildcards Observable<SearchEntity?>

    companion object {

    }
}
