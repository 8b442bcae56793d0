/*
 * Settings from config() reach only the APIs that create builds after commit.
 */
package tv.athena.http.api

/**
 * The athena HTTP layer; config() gives the settings that commit() applies, create() an API whose
 * methods each give a request.
 */
interface IHttpService {
    fun config(): IHttpConfig

    fun <T> create(service: Class<T>): T

    /**
     * Each setter returns the config so calls chain up to commit, and nothing applies before
     * commit.
     */
    interface IHttpConfig {
        fun setConnectTimeout(seconds: Long): IHttpConfig
        fun setCacheEnabled(enabled: Boolean): IHttpConfig
        fun setCacheMaxTime(ms: Long): IHttpConfig
        fun setRetryCount(count: Int): IHttpConfig
        fun addRequestAdapterFactory(factory: RequestAdapter.Factory): IHttpConfig
        fun commit()
    }
}
