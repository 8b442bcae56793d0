/*
 * Builds the two profile requests against ILoginApi.HOST. Each call puts the user's OTP into the
 * __opt query parameter, creates an ILoginApi through HttpConfig.createService and returns its
 * Observable for the caller to subscribe. Nothing is sent until then, and the result is null when
 * create() yields null.
 */
package com.yy.yinfu.login

import com.google.gson.JsonObject
import com.yy.yinfu.http.HttpConfig
import com.yy.yinfu.login.api.IUserLoginInfoService
import io.reactivex.Observable
import java.net.URLEncoder
import org.json.JSONObject
import tv.athena.core.service.ServiceManager

object LoginHttpRequest {
    fun requestMyProfile(): Observable<JsonObject>? {
        // A missing user info service makes otp null, which is interpolated as the text "null".
        val otp: String? = ServiceManager.instance.getService(IUserLoginInfoService::class.java)?.getOTP()
        // The data parameter is an empty JSON object, so the server gets only the OTP.
        val path = "internal/yfuser/getMyProfile.json?data={}&__opt=$otp"
        return HttpConfig.createService(ILoginApi.HOST).create(ILoginApi::class.java)?.request(path)
    }

    fun requestCreateProfile(name: String, headUrl: String): Observable<JsonObject>? {
        val param = JSONObject()
        // Nick and logo are URL-encoded before they go into the JSON, so characters such as & or
        // spaces in them cannot split the query string.
        param.put("nick", URLEncoder.encode(name, "UTF-8"))
        param.put("gender", 0)
        param.put("logo", URLEncoder.encode(headUrl, "UTF-8"))
        param.put("city", "")
        val otp = ServiceManager.instance.getService(IUserLoginInfoService::class.java)?.getOTP()
        // $param inserts JSONObject.toString(), the compact JSON text of the four fields, directly
        // as the data value.
        val path = "internal/yfuser/createProfile.json?data=$param&__opt=$otp"
        return HttpConfig.createService(ILoginApi.HOST).create(ILoginApi::class.java)?.request(path)
    }

}
