/*
 * Covers the long connection: the status query, binding a uid, sending requests, joining broadcast
 * groups and the token source. Each asynchronous call reports through its own callback type.
 */
package tv.athena.service.api.hide

import com.google.protobuf.nano.MessageNano
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.GroupType
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.IByteArrayCallback
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ITokenProvider
import tv.athena.service.api.IUnPack
import tv.athena.service.api.IUnbindCallback

/**
 * What ServiceFacade forwards to.
 */
interface IService {
    fun getConnectStatus(): ConnectStatus
    fun bind(uid: Long, appId: String, callback: IBindCallback)
    fun unbind(callback: IUnbindCallback)
    /**
     * The two send overloads differ by payload. This one takes a MessageNano, and its reply fills
     * the callback's type T. The other takes raw bytes that the callback's IUnPack K decodes. Both
     * carry the context and the clientHeader.
     */
    fun <T : MessageNano> send(context: String, serverName: String, funcName: String, message: MessageNano,
                               clientHeader: Map<String, String>, callback: IMessageCallback<T>)
    fun <K : IUnPack> send(context: String, serverName: String, funcName: String, message: ByteArray,
                           clientHeader: Map<String, String>, callback: IByteArrayCallback<K>)
    /**
     * Both take an ArrayList of GroupType; as a data class, GroupType compares by its type and id.
     */
    fun subscribeBroadcast(groupList: ArrayList<GroupType>, callback: ISubscribeGroupTypeCallback)
    fun unsubscribeBroadcast(groupList: ArrayList<GroupType>, callback: ISubscribeGroupTypeCallback)
    fun setTokenProvider(tokenProvider: ITokenProvider)
}
