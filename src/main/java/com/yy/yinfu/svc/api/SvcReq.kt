/*
 * Request and reply types for the transmit service: a base SvcReq carries routing, headers and
 * retry settings, with byte and protobuf payload subclasses, plain reply holders and push
 * wrappers.
 */
package com.yy.yinfu.svc.api

import com.google.protobuf.nano.MessageNano

/**
 * A call of funName on the server srvName. isTest sends it to the "_test" server in the debug
 * environment; isRetry asks for retryCount retries, retryStrategy ms apart.
 */
open class SvcReq(val srvName: String, val funName: String) {
    var appName: String? = null
    val headers: MutableMap<String, String> = HashMap()
    var isTest = false
    var isRetry = false
    var retryCount = 0
    var retryStrategy = 0

    /**
     * A repeated key replaces the earlier value, since headers is a map.
     */
    fun putHeader(key: String, value: String) {
        headers[key] = value
    }

    /**
     * Lists only routing and headers; payload, appName, test and retry settings are left out of
     * the text.
     */
    override fun toString() = "${javaClass.simpleName}(srvName=$srvName, funName=$funName, headers=$headers)"
}

class ByteSvcReq(srvName: String, funName: String, val payload: ByteArray) : SvcReq(srvName, funName)

/** The reply is decoded into a new decoder. */
class MessageSvcReq<T : MessageNano>(srvName: String, funName: String, val payload: MessageNano, val decoder: Class<T>) :
    SvcReq(srvName, funName)

class ByteSvcRsp(val code: Int, val msg: String, val data: ByteArray)

class MessageSvcRsp<T>(val code: Int, val msg: String, val parsedBody: T)

/**
 * Keeps the numeric error code next to the message.
 */
class TransmitException(val errCode: Int, message: String) : Exception(message)

/** A push of a broadcast group: its function name and payload. */
class SvcBroadcast(private val serviceId: String, private val data: ByteArray) {
    fun getServiceId() = serviceId

    fun getData() = data
}

/** A push to this user: its function name and payload. */
class SvcUnicast(val cmd: String, val data: ByteArray)
