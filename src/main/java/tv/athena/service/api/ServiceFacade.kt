/*
 * Forwards connection status, bind and unbind, message sending, broadcast subscription and token
 * provider calls to a single IService kept in a static field, with @JvmStatic letting Java callers
 * use the same entry points. setServiceImpl must be called first. Until then, or after it is given
 * null, every call except getConnectStatus does nothing and no callback is invoked.
 */
package tv.athena.service.api

import com.google.protobuf.nano.MessageNano
import tv.athena.service.api.hide.IService

/**
 * IService 具体实现的门面
 */
object ServiceFacade {
    /**
     * Replaced on each setServiceImpl call; every forwarding method reads it at call time.
     */
    private var serviceImpl: IService? = null

    fun setServiceImpl(iService: IService?) {
        this.serviceImpl = iService
    }

    @JvmStatic
    fun getConnectStatus(): ConnectStatus {
        // Reports UNKNOWN while no implementation is set.
        return serviceImpl?.getConnectStatus() ?: ConnectStatus.UNKNOWN
    }

    @JvmStatic
    fun bind(uid: Long, appId: String, callback: IBindCallback) {
        serviceImpl?.bind(uid, appId, callback)
    }

    @JvmStatic
    fun unbind(callback: IUnbindCallback) {
        serviceImpl?.unbind(callback)
    }

    @JvmStatic
    fun <T : MessageNano> send(
        context: String,
        serverName: String,
        funcName: String,
        message: MessageNano,
        clientHeader: Map<String, String>,
        callback: IMessageCallback<T>
    ) {
        serviceImpl?.send(
            context, serverName, funcName, message,
            clientHeader, callback
        )
    }

    /**
     * Byte array overload: the body is passed on as raw bytes, and its reply type K is bounded by
     * IUnPack.
     */
    @JvmStatic
    fun <K : IUnPack> send(
        context: String,
        serverName: String,
        funcName: String,
        message: ByteArray,
        clientHeader: Map<String, String>,
        callback: IByteArrayCallback<K>
    ) {
        serviceImpl?.send(
            context, serverName, funcName, message,
            clientHeader, callback
        )
    }

    @JvmStatic
    fun subscribeBroadcast(
        groupList: ArrayList<GroupType>,
        callback: ISubscribeGroupTypeCallback
    ) {
        serviceImpl?.subscribeBroadcast(groupList, callback)
    }

    @JvmStatic
    fun unsubscribeBroadcast(
        groupList: ArrayList<GroupType>,
        callback: ISubscribeGroupTypeCallback
    ) {
        serviceImpl?.unsubscribeBroadcast(groupList, callback)
    }

    @JvmStatic
    fun setTokenProvider(tokenProvider: ITokenProvider) {
        serviceImpl?.setTokenProvider(tokenProvider)
    }
}
