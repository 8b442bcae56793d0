/*
 * Bridges app requests and server pushes onto the ServiceFacade long connection. Each sendRequest
 * variant works out the service name, stamps shared headers through fillHeader, attaches a retry
 * Bundle from getRetryStrategy and turns the SDK callback into either an Rx Observable or the
 * caller's callback. Push events reach the @MessageBinding methods through the Sly binder; those
 * methods unwrap a SrvMessage and route it by its function name to handlers kept in
 * srvMessageHandler. Room state is the single roomId field, which joinRoom and leaveRoom set and
 * every outgoing request carries as a header. initialize should run first because it picks appId
 * and groupType.
 */
package com.yy.yinfu.svc

import android.app.Application
import android.os.Build
import android.os.Bundle
import com.google.protobuf.nano.MessageNano
import com.yy.yinfu.svc.api.ByteSvcReq
import com.yy.yinfu.svc.api.ByteSvcRsp
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.MessageSvcReq
import com.yy.yinfu.svc.api.MessageSvcRsp
import com.yy.yinfu.svc.api.SvcBroadcast
import com.yy.yinfu.svc.api.SvcUnicast
import com.yy.yinfu.svc.api.SvcReq
import com.yy.yinfu.svc.api.TransmitException
import com.yy.yinfu.svc.nano.Messagenotice
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.hiido.api.IHiidoService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ByteArrayResult
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.GroupType
import tv.athena.service.api.IByteArrayCusRetryCallback
import tv.athena.service.api.IMessageCusRetryCallback
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ISvcService
import tv.athena.service.api.IUnPack
import tv.athena.service.api.MessageResult
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.ServiceFacade
import tv.athena.service.api.event.BroadcastEvent
import tv.athena.service.api.event.ConnectStatusEvent
import tv.athena.service.api.event.UnicastEvent
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

@ServiceRegister
class TransmitService : ITransmitService {

    companion object {
        private const val TAG = "TransmitService"
    }

    /**
     * Room joined last through joinRoom, where 0 means none. fillHeader sends it as the roomId
     * header, so requests made outside a room carry "0".
     */
    private var roomId = 0L
    /**
     * Set by initialize. Together with a request's isTest flag, it decides whether "_test" is
     * appended to the service name.
     */
    private var isDebugEnv = false
    /**
     * This default and the groupType default match the non-debug branch of initialize, so code
     * running before initialize uses the release values.
     */
    private var appId: Long = 145480725
    /**
     * Paired with a group id in every GroupType built by subscribe and unSubscribe.
     */
    private var groupType: Long = 2147483688
    /**
     * Maps a function name to its push handler and is shared by the broadcast and unicast paths,
     * so one registration receives both kinds of push.
     */
    private var srvMessageHandler: MutableMap<String, ITransmitService.IServiceNotificationHandler> = ConcurrentHashMap()

    override fun initialize(isDebug: Boolean, app: Application) {
        // The debug flag switches appId and groupType together. Only appId is handed to the SDK
        // here; groupType is read later by subscribe and unSubscribe.
        appId = if (isDebug) {
            1518720153
        } else {
            145480725
        }
        groupType = if (isDebug) {
            2147483687
        } else {
            2147483688
        }
        isDebugEnv = isDebug
        // Registers this object with Sly so the @MessageBinding methods below receive events
        // through the binder.
        Sly.instance.subscribe(this)


        // Each step of the config chain is null-checked, so commit runs only when the service, its
        // config and both setters return non-null. Otherwise nothing is configured and no error is
        // reported.
        val service = ServiceManager.getService(ISvcService::class.java)
        service?.run {
            val config = config()
            config?.run {
                val withAppId = setAppId(appId)
                withAppId?.run {
                    val withCountry = setCountry(Locale.getDefault().country)
                    withCountry?.run {
                        commit()
                    }
                }
            }
        }
    }


    /**
     * Cold Observable: the request is sent once per subscription, inside the create block. No
     * scheduler is applied, so ServiceFacade.send runs on the subscribing thread.
     */
    override fun sendRequest(req: ByteSvcReq): Observable<ByteSvcRsp> {
        return Observable.create(
                ObservableOnSubscribe<ByteSvcRsp> { emitter ->
                    var srvName = req.srvName

                    // Example: srvName "room" in a debug environment with isTest true becomes
                    // "room_test". The suffix is built on a local copy, so req.srvName stays
                    // unchanged and repeated subscriptions do not stack suffixes.
                    if (isDebugEnv && req.isTest) {
                        srvName += "_test"
                    }

                    fillHeader(req)

                    KLog.info(TAG, "sendRequest byte observable req = $req")
                    // A null appName is sent as an empty string.
                    ServiceFacade.send(req.appName
                            ?: "", srvName, req.funName, req.payload, req.headers, object : IByteArrayCusRetryCallback {
                        fun newUnPack(): ByteUnPack {
                            return ByteUnPack()
                        }

                        override fun createUnPack(): IUnPack {
                            return newUnPack()
                        }

                        /**
                         * 一个专门包装重试策略的方法
                         */
                        override fun retryStrategy(): Bundle {
                            return getRetryStrategy(req)
                        }

                        override fun onMessageFail(errorCode: ServiceFailResult, e: java.lang.Exception?) {
                            KLog.error(TAG, "onMessageFail srvName = $srvName, funName = ${req.funName}, $errorCode")
                            // The Observable ends with a TransmitException and no onNext is
                            // emitted.
                            emitter.onError(TransmitException(failCode(errorCode), errorCode.toString()))
                        }

                        override fun onMessageSuccess(response: ByteArrayResult) {
                            // The cast holds only while the data object is the ByteUnPack built by
                            // createUnPack; any other type throws ClassCastException.
                            val data = response.data as ByteUnPack
                            val rsp = data.bytes
                            // Code 0 with message "success" is the only success shape here;
                            // failures go through onError instead.
                            val result: ByteSvcRsp = ByteSvcRsp(0, "success", rsp)
                            emitter.onNext(result)
                            emitter.onComplete()
                        }
                    })
                }
        )
    }

    /**
     * Same flow as the byte Observable, but the reply is decoded into a fresh T from req.decoder.
     * subscribeOn(Schedulers.io()) moves the send onto the IO scheduler.
     */
    override fun <T : MessageNano> sendRequest(req: MessageSvcReq<T>): Observable<MessageSvcRsp<T>> {
        return Observable.create(
                ObservableOnSubscribe<MessageSvcRsp<T>> { emitter ->
                    var srvName = req.srvName
                    if (isDebugEnv && req.isTest) {
                        srvName += "_test"
                    }

                    fillHeader(req)

                    KLog.info(TAG, "sendRequest message observable req = $req")
                    ServiceFacade.send(req.appName
                            ?: "", srvName, req.funName, req.payload, req.headers, object : IMessageCusRetryCallback<T> {
                        override fun newMessage(): T {
                            // Supplies an empty instance of the expected reply type, created
                            // through req.decoder.
                            return req.decoder.newInstance()
                        }

                        /**
                         * 一个专门包装重试策略的方法
                         */
                        override fun retryStrategy(): Bundle {
                            return getRetryStrategy(req)
                        }

                        override fun onMessageFail(errorCode: ServiceFailResult, e: java.lang.Exception?) {
                            KLog.error(TAG, "onMessageFail srvName = $srvName, funName = ${req.funName}, $errorCode")
                            emitter.onError(TransmitException(failCode(errorCode), errorCode.toString()))
                        }

                        override fun onMessageSuccess(response: MessageResult<T>) {
                            val rsp = MessageSvcRsp(0, "success", response.message)
                            emitter.onNext(rsp)
                            emitter.onComplete()
                        }

                    })
                }
        ).subscribeOn(Schedulers.io())
    }

    /**
     * 回调版本
     */
    override fun sendRequest(req: ByteSvcReq, callback: ITransmitService.ITransmitByteCallback) {
        // Same name, header and retry handling as the Observable form, but it sends immediately on
        // the calling thread and reports through the callback.
        var srvName = req.srvName
        if (isDebugEnv && req.isTest) {
            srvName += "_test"
        }

        fillHeader(req)

        KLog.info(TAG, "sendRequest byte callback req = $req")
        ServiceFacade.send(req.appName
                ?: "", srvName, req.funName, req.payload, req.headers, object : IByteArrayCusRetryCallback {
            fun newUnPack(): ByteUnPack {
                return ByteUnPack()
            }

            override fun createUnPack(): IUnPack {
                return newUnPack()
            }

            /**
             * 一个专门包装重试策略的方法
             */
            override fun retryStrategy(): Bundle {
                return getRetryStrategy(req)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, e: java.lang.Exception?) {
                KLog.error(TAG, "onMessageFail srvName = $srvName, funName = ${req.funName}, $errorCode")
                // Reports the raw result code and its string form to the caller.
                callback.onFail(errorCode.code, errorCode.toString())
            }

            override fun onMessageSuccess(response: ByteArrayResult) {
                val data = response.data as ByteUnPack
                val rsp = data.bytes
                val result: ByteSvcRsp = ByteSvcRsp(0, "success", rsp)
                callback.onSuccess(result)
            }
        })
    }

    /**
     * callback 版本，服务端返回类型为 T 类型的消息
     */
    override fun <T : MessageNano> sendRequest(req: MessageSvcReq<T>, callback: ITransmitService.ITransmitMessageCallback<T>) {
        // Typed-message callback form. The reply arrives as a T created from req.decoder and is
        // delivered once through callback.onSuccess.
        var srvName = req.srvName
        if (isDebugEnv && req.isTest) {
            srvName += "_test"
        }

        fillHeader(req)

        KLog.info(TAG, "sendRequest message callback req = $req")
        ServiceFacade.send(req.appName
                ?: "", srvName, req.funName, req.payload, req.headers, object : IMessageCusRetryCallback<T> {
            override fun newMessage(): T {
                return req.decoder.newInstance()
            }

            /**
             * 一个专门包装重试策略的方法
             */
            override fun retryStrategy(): Bundle {
                return getRetryStrategy(req)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, e: java.lang.Exception?) {
                KLog.error(TAG, "onMessageFail srvName = $srvName, funName = ${req.funName}, $errorCode")
                callback.onFail(errorCode.code, errorCode.toString())
            }

            override fun onMessageSuccess(response: MessageResult<T>) {
                val rsp = MessageSvcRsp(0, "success", response.message)
                callback.onSuccess(rsp)
            }

        })
    }


    /**
     * The first registration wins. A second handler for the same funName is rejected with false,
     * and the existing one stays until unRegisterServiceNotification removes it.
     */
    override fun registerServiceNotification(funName: String, handler: ITransmitService.IServiceNotificationHandler): Boolean {
        return if (srvMessageHandler[funName] == null) {
            srvMessageHandler[funName] = handler
            true
        } else {
            false
        }
    }

    override fun unRegisterServiceNotification(funName: String) {
        srvMessageHandler.remove(funName)
    }

    /**
     * Subscribes to the broadcast group formed by groupType and groupId. Outcomes are only logged,
     * so a failed subscription is neither retried nor reported to the caller.
     */
    override fun subscribe(groupId: Long) {
        val subscribeGroup = GroupType(groupType, groupId)
        ServiceFacade.subscribeBroadcast(arrayListOf(subscribeGroup), object : ISubscribeGroupTypeCallback {
            override fun onFail(resultCode: ServiceFailResult, e: Exception?) {
                KLog.info(TAG, "subscribe fail groupType = $groupType, groupId = $groupId, resultCode = $resultCode")
            }

            override fun onSuccess(context: String, resultCode: Int) {
                KLog.info(TAG, "subscribe onSuccess groupType = $groupType, groupId = $groupId, resultCode = $resultCode, context = $context")
            }
        })
    }


    /**
     * Mirrors subscribe for the same groupType and groupId pair; results are only logged.
     */
    override fun unSubscribe(groupId: Long) {
        val subscribeGroup = GroupType(groupType, groupId)
        ServiceFacade.unsubscribeBroadcast(arrayListOf(subscribeGroup), object : ISubscribeGroupTypeCallback {
            override fun onFail(resultCode: ServiceFailResult, e: Exception?) {
                KLog.info(TAG, "unSubscribe fail groupType = $groupType, groupId = $groupId, resultCode = $resultCode")
            }

            override fun onSuccess(context: String, resultCode: Int) {
                KLog.info(TAG, "unSubscribe onSuccess groupType = $groupType, groupId = $groupId, resultCode = $resultCode, context = $context")
            }
        })
    }

    /**
     * 将用户加入房间，这里给出了一个很简单的封装，实现上只有订阅的动作。
     */
    override fun joinRoom(roomId: Long) {
        // Stored before subscribing, so fillHeader stamps this room on later requests even while
        // the subscription is still pending.
        this.roomId = roomId
        subscribe(roomId)
    }

    override fun leaveRoom() {
        // Unsubscribes the stored room and then clears it to 0, so later requests carry "0" as
        // roomId.
        unSubscribe(roomId)
        roomId = 0
    }

    /**
     * 监听房间消息通知
     */
    @MessageBinding
    fun onReceiveBroadcast(event: BroadcastEvent) {

        // Only pushes whose function name is YFBroadCast are unwrapped; any other broadcast is
        // ignored here.
        if (event.funcName == "YFBroadCast") {

            // The payload is a SrvMessage whose own functionName picks the handler. Malformed data
            // makes parseFrom throw, and the exception propagates to the binder that called this
            // method.
            val srvMessage = Messagenotice.SrvMessage.parseFrom(event.data)
            val handler = srvMessageHandler[srvMessage.functionName]
            // Without a registered handler, the message is only logged and dropped.
            if (handler == null) {
                KLog.info(TAG, "receive broadcast but no handler specified server name = ${event.serverName} , function name = ${srvMessage.functionName}")

            } else {
                KLog.info(TAG, "onReceiveBroadcast funName:${srvMessage.functionName}")
                handler.onHandleBroadcastMessage(SvcBroadcast(srvMessage.functionName, srvMessage.data))
            }
        }
    }

    /**
     * 监听点对点推送消息
     */
    @MessageBinding
    fun onReceiveUnicastMessage(event: UnicastEvent) {

        // Same routing as onReceiveBroadcast, but filtered on YFUniCast and delivered through
        // onHandleUnicastMessage.
        if (event.funcName == "YFUniCast") {
            val srvMessage = Messagenotice.SrvMessage.parseFrom(event.data)
            val handler = srvMessageHandler[srvMessage.functionName]
            if (handler == null) {
                KLog.info(TAG, "receive broadcast but no handler specified server name = ${event.serverName} , function name = ${srvMessage.functionName}")
            } else {
                KLog.info(TAG, "onReceiveUnicastMessage funName:${srvMessage.functionName}")
                handler.onHandleUnicastMessage(SvcUnicast(srvMessage.functionName, srvMessage.data))
            }
        }
    }

    /**
     * 长连接状态
     */
    @MessageBinding
    fun onServiceStateEvent(event: ConnectStatusEvent) {
        KLog.info(TAG, "onServiceStateEvent code = ${event.status}")
        // Every change to CONNECTED, including a reconnect, subscribes group 0 under the current
        // groupType; other states are only logged.
        if (event.status == ConnectStatus.CONNECTED) {
            subscribe(0)
        }
    }

    /** A failure's code, never 0 (which callers take for success): the SDK's when the result has none. */
    private fun failCode(result: ServiceFailResult) = if (result.code != 0) result.code else result.sdkCode

    /*重试策略*/

    private fun getRetryStrategy(req: SvcReq): Bundle {
        // Example: isRetry true, retryCount 3 and retryStrategy 5 give [5, 5, 5] under the key
        // "retrystrategy". A retryCount of 0 or less gives an empty list, and isRetry false gives
        // an empty Bundle.
        return if (req.isRetry) {
            val retryBundle = Bundle()
            val retryStrategies = ArrayList<Int>()
            for (i in 0 until req.retryCount) {
                retryStrategies.add(req.retryStrategy)
            }
            retryBundle.putIntegerArrayList("retrystrategy", retryStrategies)
            retryBundle
        } else {
            Bundle()
        }
    }


    /**
     * Called before every send, so the headers reflect roomId at send time rather than when the
     * request was built.
     */
    private fun fillHeader(req: SvcReq) {
        req.putHeader("roomId", roomId.toString())
        val hiidoService: IHiidoService? = ServiceManager.getService(IHiidoService::class.java)
        // If IHiidoService is not registered, the expression is null and toString() yields the
        // text "null" as hdId.
        req.putHeader("hdId", hiidoService?.hdId.toString())
        req.putHeader("platform", "Android")
        val os = Build.VERSION.RELEASE
        req.putHeader("os", os)
    }

}
