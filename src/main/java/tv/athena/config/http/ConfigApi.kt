/*
 * Both methods reach the same pull endpoint and return IRequest, so IHttpService needs
 * HttpAdapterFactory's adapter committed. The POST sends its String body as is, with the caller's
 * Content-Type, and the GET puts each map entry in the query.
 */
package tv.athena.config.http

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.http.api.IRequest

/**
 * The config server: the key/values of a business code (bssCode), asked with a JSON body or with
 * query parameters.
 */
interface ConfigApi {
    @POST("https://config.example/config/pull")
    fun requestConfigsWithJson(@Header("Content-Type") contentType: String, @Body body: String): IRequest<ConfigResponse>

    @GET("https://config.example/config/pull")
    fun requestConfigs(@QueryMap params: Map<String, String>): IRequest<ConfigResponse>
}
