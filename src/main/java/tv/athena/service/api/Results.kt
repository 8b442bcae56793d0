/*
 * Result holders for the long-connection calls: a bind, a reply decoded into T, and a byte reply
 * that carries its IUnPack. ServiceFailResult keeps the SDK, server and local codes apart so the
 * source of a failure can be told.
 */
package tv.athena.service.api

import com.google.protobuf.nano.MessageNano

data class BindResult(val name: String, val code: Int, val detail: String, val extras: Map<String, String>)

data class MessageResult<T : MessageNano>(val name: String, val code: Int, val url: String, val etag: String,
                                          val region: String, val message: T, val extras: Map<String, String>)

data class ByteArrayResult(val name: String, val code: Int, val url: String, val etag: String,
                           val region: String, val data: IUnPack, val extras: Map<String, String>)

/**
 * Why a call failed: the SDK's transport result, the server's code, or this layer's own code.
 */
data class ServiceFailResult(val sdkCode: Int, val serCode: Int, val code: Int, val desc: String) {
    enum class ErrorCode(val code: Int) {
        UNPACK_FAIL(-10)
    }
}
