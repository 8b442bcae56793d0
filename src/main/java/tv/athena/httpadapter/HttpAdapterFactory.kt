package tv.athena.httpadapter

import tv.athena.http.api.RequestAdapter

/**
 * Gives the request adapter factory of the app's HTTP calls.
 */
class HttpAdapterFactory {
    fun create(): RequestAdapter.Factory = object : RequestAdapter.Factory {}

    companion object {
        val instance = HttpAdapterFactory()
    }
}
