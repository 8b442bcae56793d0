/*
 * Holds mutable HTTP settings and builds a new OkHttp client and Retrofit on every create, so an
 * API uses the settings as they are when it is created. config() hands out a builder seeded with
 * the current values, and only its commit copies them back. Every client runs retried and then
 * toApiServer, and adds a disk cache when caching is on.
 */
package tv.athena.http

import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import tv.athena.annotation.ServiceRegister
import tv.athena.http.api.IHttpService
import tv.athena.http.api.RequestAdapter
import tv.athena.util.AppContext
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Keeps the HTTP settings that a config commits; the APIs it creates use them. Each API method
 * names its own server by a whole URL.
 */
@ServiceRegister
class HttpService : IHttpService {
    /**
     * In seconds. The defaults hold until a config is committed.
     */
    var connectTimeout = 10L
    var cacheEnabled = false
    var cacheMaxTime = 0L
    var retryCount = 0
    /**
     * commit only appends to this list. Without a factory that takes IRequest, Retrofit has no
     * adapter for the IRequest methods of the APIs.
     */
    val adapterFactories = mutableListOf<RequestAdapter.Factory>()

    /**
     * Each call makes a new builder, so setters on a builder that is never committed change
     * nothing.
     */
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

        // Affects only APIs created after this call. Factories are appended, so committing the
        // same factory twice adds it twice.
        override fun commit() {
            connectTimeout = timeout
            cacheEnabled = cache
            cacheMaxTime = cacheTime
            retryCount = retries
            adapterFactories.addAll(factories)
        }
    }

    override fun <T> create(service: Class<T>): T {
        val client = OkHttpClient.Builder().connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .addInterceptor(::retried).addInterceptor(::toApiServer)
        if (cacheEnabled) {
            // The cache is 10 shl 20 bytes, 10 MiB, in a directory under the app's cache dir; each
            // created API gets its own Cache object over that directory.
            client.cache(Cache(File(AppContext.get().cacheDir, "AthenaHttpCache"), 10L shl 20)).addNetworkInterceptor {
                // Rewrites Cache-Control on responses from the network before the cache stores
                // them, in whole seconds: 90000 ms gives max-age=90, and anything under 1000 ms
                // gives max-age=0.
                it.proceed(it.request()).newBuilder().header("Cache-Control", "max-age=${cacheMaxTime / 1000}").build()
            }
        }
        // Retrofit requires a base URL, but the whole URLs in the API annotations replace it.
        // Scalars comes before Gson so a String body or reply passes as is, not as JSON.
        val retrofit = Retrofit.Builder().baseUrl("http://localhost/").client(client.build())
            .addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create())
        adapterFactories.forEach { retrofit.addCallAdapterFactory(it) }
        return retrofit.build().create(service)
    }

    /** A request that fails to connect is tried again, retryCount times at most. */
    private fun retried(chain: Interceptor.Chain): Response {
        var tries = 0
        while (true) {
            try {
                return chain.proceed(chain.request())
            } catch (e: IOException) {
                // tries counts failures. With retryCount 2 a request is tried at most 3 times, and
                // with 0 the first IOException is thrown.
                if (tries++ >= retryCount) throw e
            }
        }
    }

    /** The setting yinfu.api.server (scheme://host:port), when given, points every API host at that one server. */
    private fun toApiServer(chain: Interceptor.Chain): Response {
        // The property is read on every request, so a change takes effect without recreating the
        // API. A value that is not a full URL makes HttpUrl.get throw.
        val server = System.getProperty("yinfu.api.server")?.let { HttpUrl.get(it) } ?: return chain.proceed(chain.request())
        // Only the scheme, host and port change; the path and query of the API's own URL stay.
        val url = chain.request().url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
        return chain.proceed(chain.request().newBuilder().url(url).build())
    }
}
