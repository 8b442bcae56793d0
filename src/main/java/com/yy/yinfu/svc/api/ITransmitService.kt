/*
 * Each request can be sent as an Observable or with a callback, and as raw bytes or as a protobuf
 * nano message whose reply is decoded into type T; pushes reach handlers registered per function
 * name.
 */
package com.yy.yinfu.svc.api

import android.app.Application
import com.google.protobuf.nano.MessageNano
import io.reactivex.Observable

/**
 * The app's calls to its servers over the long connection, and the pushes that come back.
 */
interface ITransmitService {
    fun initialize(isDebug: Boolean, app: Application)

    fun sendRequest(req: ByteSvcReq): Observable<ByteSvcRsp>

    /**
     * The reply arrives already parsed into the request's decoder type.
     */
    fun <T : MessageNano> sendRequest(req: MessageSvcReq<T>): Observable<MessageSvcRsp<T>>

    fun sendRequest(req: ByteSvcReq, callback: ITransmitByteCallback)

    fun <T : MessageNano> sendRequest(req: MessageSvcReq<T>, callback: ITransmitMessageCallback<T>)

    fun registerServiceNotification(funName: String, handler: IServiceNotificationHandler): Boolean

    fun unRegisterServiceNotification(funName: String)

    fun subscribe(groupId: Long)

    fun unSubscribe(groupId: Long)

    fun joinRoom(roomId: Long)

    fun leaveRoom()

    interface ITransmitByteCallback {
        fun onSuccess(rsp: ByteSvcRsp)
        fun onFail(errCode: Int, errMsg: String)
    }

    interface ITransmitMessageCallback<T : MessageNano> {
        fun onSuccess(rsp: MessageSvcRsp<T>)
        fun onFail(errCode: Int, errMsg: String)
    }

    /**
     * Takes the pushes sent under one function name; returns whether it handled one.
     */
    interface IServiceNotificationHandler {
        /**
         * Both default to false, meaning not handled, so a handler overrides only the kind of push
         * it expects.
         */
        fun onHandleBroadcastMessage(rsp: SvcBroadcast): Boolean = false
        fun onHandleUnicastMessage(rsp: SvcUnicast): Boolean = false
    }
}
