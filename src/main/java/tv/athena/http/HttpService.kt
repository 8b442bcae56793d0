package tv.athena.http

import tv.athena.annotation.ServiceRegister
import tv.athena.http.api.IHttpService
import tv.athena.http.api.RequestAdapter

/**
 * Keeps the HTTP settings that a config commits.
 */
@ServiceRegister
class HttpService : IHttpService {
    var connectTimeout = 10L
    var cacheEnabled = false
    var cacheMaxTime = 0L
    var retryCount = 0
    val adapterFactories = mutableListOf<RequestAdapter.Factory>()

    override fun config(): IHttpService.IHttpConfig = object : IHttpService.IHttpConfig {
        private var timeout = connectTimeout
        private var cache = cacheEnabled
        private var cacheTime = cacheMaxTime
        private var retries = retryCount
        private val factories = mutableListOf<RequestAdapter.Factory>()

        override fun setConnectTimeout(seconds: Long) = apply { timeout = seconds }

        override fun setCacheEnabled(enabled: Boolean) = apply { cache = enabled }

        override fun setCacheMaxTime(ms: Long) = apply { cacheTime = ms }

        override fun setRetryCount(count: Int) = apply { retries = count }

        override fun addRequestAdapterFactory(factory: RequestAdapter.Factory) = apply { factories.add(factory) }

        override fun commit() {
            connectTimeout = timeout
            cacheEnabled = cache
            cacheMaxTime = cacheTime
            retryCount = retries
            adapterFactories.addAll(factories)
        }
    }
}
