/*
 * Wraps one Retrofit call, so enqueue can run only once.
 */
package tv.athena.http.api

/**
 * One API call; enqueue sends it and gives the response, or the error, on the main thread.
 */
interface IRequest<T> {
    fun enqueue(onResult: (response: T?, error: Throwable?) -> Unit)
}
