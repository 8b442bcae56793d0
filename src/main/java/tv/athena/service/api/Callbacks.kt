/*
 * Callback contracts for the long-connection calls. Replies come in two forms: an IMessageCallback
 * supplies an instance of T for the reply message, and an IByteArrayCallback supplies an IUnPack
 * over the raw bytes. The CusRetry variants also supply a retry strategy as a Bundle.
 */
package tv.athena.service.api

import android.os.Bundle
import com.google.protobuf.nano.MessageNano

/**
 * Decodes the bytes of a reply.
 */
interface IUnPack {
    fun unPack(data: ByteArray): Boolean
}

interface IBindCallback {
    fun onSuccess(result: BindResult)
    fun onFail(failResult: ServiceFailResult, e: Exception?)
    fun onForceOut(uid: Long, code: Int, msg: String)
}

interface IUnbindCallback {
    fun onSuccess(name: String, code: Int, detail: String)
    fun onFail(failResult: ServiceFailResult, e: Exception?)
}

interface ISubscribeGroupTypeCallback {
    fun onSuccess(context: String, resultCode: Int)
    fun onFail(resultCode: ServiceFailResult, e: Exception?)
}

interface ITokenProvider {
    fun getToken(uid: Long): String
}

/**
 * A reply decoded into a new message of type T.
 */
interface IMessageCallback<T : MessageNano> {
    /**
     * T is also the type that MessageResult.message carries on success.
     */
    fun newMessage(): T
    fun onMessageSuccess(response: MessageResult<T>)
    fun onMessageFail(errorCode: ServiceFailResult, e: Exception?)
}

/** Brings its own retry strategy instead of the default one. */
interface IMessageCusRetryCallback<T : MessageNano> : IMessageCallback<T> {
    fun retryStrategy(): Bundle
}

/**
 * A reply decoded by the unpacker that createUnPack gives.
 */
interface IByteArrayCallback<K : IUnPack> {
    fun createUnPack(): K
    fun onMessageSuccess(response: ByteArrayResult)
    fun onMessageFail(errorCode: ServiceFailResult, e: Exception?)
}

/**
 * Fixes K to IUnPack, so createUnPack returns a plain IUnPack.
 */
interface IByteArrayCusRetryCallback : IByteArrayCallback<IUnPack> {
    fun retryStrategy(): Bundle
}
