package tv.athena.http.api

import retrofit2.CallAdapter

/**
 * Turns a request into another form of call.
 */
interface RequestAdapter {
    /** Makes the adapter for the API methods whose return type it takes. */
    abstract class Factory : CallAdapter.Factory()
}
