/*
 * A Retrofit endpoint that posts a config request with headers and body fields from the caller,
 * and emits the parsed UnifiedConfigResult; the relative path resolves against the client's base
 * URL.
 */
package com.yy.yinfu.common.unifiedconfig

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface UnifiedConfigApi {
    @POST("config/getBizConfig")
    fun requestConfig(@HeaderMap headers: Map<String, String>, @Body params: Map<String, String>): Observable<UnifiedConfigResult?>
}
