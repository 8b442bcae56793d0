package com.yy.yinfu.common.share

import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.b.f
import retrofit2.b.x

interface IShareResourceApi {
    companion object{
        val host: String = "http://test.app.example/api/"
    }

    @f
    fun getShareResource(@x url: String): Observable<JsonObject>
}
