/*
 * create gives a Retrofit call adapter factory that declines every return type except IRequest.
 * For IRequest<X> it has Retrofit convert bodies to X and wraps each Call in an IRequest whose
 * enqueue reports the body or an error, never both.
 */
package tv.athena.httpadapter

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import tv.athena.http.api.IRequest
import tv.athena.http.api.RequestAdapter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Gives the request adapter factory of the app's HTTP calls: API methods that return IRequest.
 */
class HttpAdapterFactory {
    fun create(): RequestAdapter.Factory = object : RequestAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // Returning null makes Retrofit ask the next factory.
            if (getRawType(returnType) != IRequest::class.java) return null
            // Example: IRequest<ConfigResponse> gives ConfigResponse as the type the converters
            // read.
            val body = getParameterUpperBound(0, returnType as ParameterizedType)
            return object : CallAdapter<Any, IRequest<Any>> {
                override fun responseType(): Type = body

                override fun adapt(call: Call<Any>): IRequest<Any> = object : IRequest<Any> {
                    override fun enqueue(onResult: (response: Any?, error: Throwable?) -> Unit) = call.enqueue(object : Callback<Any> {
                        // A non-2xx status becomes an HttpException, which FeedbackService counts
                        // as a server error. A 2xx reply with no body, such as 204, gives null and
                        // no error.
                        override fun onResponse(call: Call<Any>, response: Response<Any>) =
                            if (response.isSuccessful) onResult(response.body(), null) else onResult(null, HttpException(response))

                        // Connection failures and body conversion failures land here.
                        override fun onFailure(call: Call<Any>, t: Throwable) = onResult(null, t)
                    })
                }
            }
        }
    }

    companion object {
        val instance = HttpAdapterFactory()
    }
}
