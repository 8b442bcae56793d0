/*
 * Sends a config pull through the HTTP service's ConfigApi, using a JSON body when extra info is
 * present and plain parameters otherwise.
 */
package tv.athena.config.http

import org.json.JSONObject
import tv.athena.config.manager.data.ConfigRequest
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.core.service.ServiceManager
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.util.StringUtils

object ConfigRepository {
    fun requestConfigs(request: ConfigRequest): IRequest<ConfigResponse> {
        // When extendInfo has text, each request parameter becomes a top-level JSON field, and
        // extendInfo is parsed into a JSON object nested under "extendInfo"; the JSONObject
        // constructor throws if that text is not valid JSON.
        return if (!StringUtils.isNullOrEmpty(request.extendInfo)) {
            val jsonObj = JSONObject()
            for ((key, value) in request.requestParams) {
                jsonObj.put(key, value)
            }
            jsonObj.put("extendInfo", JSONObject(request.extendInfo))
            ServiceManager.getService(IHttpService::class.java)!!
                .create(ConfigApi::class.java).requestConfigsWithJson("application/json", jsonObj.toString())
        } else {
            ServiceManager.getService(IHttpService::class.java)!!
                .create(ConfigApi::class.java).requestConfigs(request.requestParams)
        }
    }
}
