/*
 * Wraps the YYServiceCore channel as the IService implementation. It registers itself with
 * ServiceFacade, creates the channel and connects the statistics, link-report, status, unicast and
 * broadcast listeners. It then exposes bind, unbind, protobuf and raw-byte RPC, broadcast
 * subscription and token supply, each of which adapts a channel callback to the caller's API
 * callback. start must run first: channel stays null until then, and every other method goes
 * through channel?, so before start they do nothing and never invoke the given callback. The
 * shared state is the channel, connectStatus (written by ConnectStatusListener) and customSCode,
 * which start sets.
 */
package tv.athena.service.impl

import android.os.Bundle
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.google.protobuf.nano.MessageNano
import com.yy.platform.baseservice.IChannel
import com.yy.platform.baseservice.IChannelListener
import com.yy.platform.baseservice.IRPCChannel
import com.yy.platform.baseservice.YYServiceCore
import com.yy.platform.baseservice.profile.ChannelProfile
import com.yy.platform.baseservice.profile.ServiceProfileFactory
import com.yy.platform.baseservice.task.BindTask
import com.yy.platform.baseservice.task.BroadSubOrUnSubTask
import com.yy.platform.baseservice.task.RPCTask
import com.yy.platform.baseservice.task.UnBindTask
import com.yy.platform.baseservice.utils.UserGroupType
import java.nio.charset.Charset
import tv.athena.klog.api.KLog
import tv.athena.service.api.BindResult
import tv.athena.service.api.ByteArrayResult
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.GroupType
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.IByteArrayCallback
import tv.athena.service.api.IByteArrayCusRetryCallback
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.IMessageCusRetryCallback
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ITokenProvider
import tv.athena.service.api.IUnPack
import tv.athena.service.api.IUnbindCallback
import tv.athena.service.api.MessageResult
import tv.athena.service.api.ServiceFacade
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.hide.IService
import tv.athena.service.impl.log.DefaultLogProfile
import tv.athena.util.AppContext
import tv.athena.util.LocaleUtil
import tv.athena.util.hiido.HiidoStatistics
import tv.athena.util.trace.RpcTracer

object ServiceImpl : IService {
    const val TAG = "ServiceImpl"
    const val PROTO_TYPE = "protobuf"

    /**
     * Written only by ConnectStatusListener; it holds UNKNOWN until the first status callback
     * changes it.
     */
    internal var connectStatus: ConnectStatus = ConnectStatus.UNKNOWN

    /**
     * Null until start assigns the result of YYServiceCore.init.
     */
    private var channel: IChannel? = null

    /**
     * Each getter returns the same singleton object, so the unregister and register pairs below
     * always name the same instance.
     */
    private val unicastListener get() = UnicastListener
    private val broadcastListener get() = BroadcastListener
    private val reportPktListener get() = ReportPktListener

    /**
     * 上报统计使用的业务号，默认取50230
     */
    internal var defaultSCode = 50230

    /**
     * 自定义的上报scode，要求在[start]注册时传入
     * 如果大于0，则在使用统计时会同时上报到自定义Scode[customSCode]
     */
    internal var customSCode = 50230

    /**
     * Order matters: customSCode is set before the metrics API that reads it, and the channel must
     * exist before metrics, link reports, headers and route args can be attached to it.
     */
    fun start(uid: Long, areaCode: String, serverIp: String, serverPort: Int,
              headers: MutableMap<String, String>, routeArgs: MutableMap<String, String>, sCode:Int) {
        //注册接口
        ServiceFacade.setServiceImpl(this)
        // A value of 0 or less turns off the extra reporting in the metrics API below, but
        // ReportPktListener still uses it as its scode.
        customSCode = sCode
        // ConnectStatusListener is passed as the status listener here, and it is what later
        // triggers unicast and broadcast registration on CONNECTED.
        channel = YYServiceCore.init(AppContext.get(), uid, areaCode, object : ServiceProfileFactory {
            override fun logProfile(): DefaultLogProfile {
                return DefaultLogProfile()
            }

            override fun channelProfile(): ChannelProfile? {
                // An empty serverIp yields no channel profile; otherwise the profile's name is the
                // IP and its type is the port number.
                return if (serverIp.isNotEmpty()) {
                    object : ChannelProfile {
                        override fun getName(): String = serverIp
                        override fun getType(): Int =  serverPort
                    }
                } else {
                    null
                }
            }

        }, ConnectStatusListener)
        //设置Hiido统计上报
        channel?.setHiidoMetricsApi(object : IChannelListener.IServiceHiidoMetricsStatisApi {
            // Each count goes to the scode the channel supplies and, when customSCode is positive,
            // a second time to customSCode; with customSCode 0 only the first report is made.
            override fun reportCount(scode: Int, uri: String, countName: String, count: Long) {
                HiidoStatistics.reportCount(scode, uri, countName, count)
                if (customSCode > 0) {
                    HiidoStatistics.reportCount(customSCode, uri, countName, count)
                }
            }

            override fun reportReturnCode(scode: Int, uri: String, timeConsumption: Long, code: String) {
                HiidoStatistics.reportReturnCode(scode, uri, timeConsumption, code)
                if (customSCode > 0) {
                    HiidoStatistics.reportReturnCode(customSCode, uri, timeConsumption, code)
                }
            }

            override fun reportStatisticContentTemporary(act: String?, metric: Map<String, Int>?,
                           elapsedtime: Map<String, Long>?, dimension: Map<String, String>?) {
                // Copies the read-only metric map into a mutable one; a null metric map becomes
                // empty, as do null elapsed-time and dimension maps and a null act.
                val metrics = mutableMapOf<String, Int>()
                metric?.forEach {
                    metrics[it.key] = it.value
                }
                HiidoStatistics.reportStatisticContentTemporary(act ?: "", metrics, elapsedtime
                        ?: emptyMap(), dimension ?: emptyMap())
                if (customSCode > 0) {
                    HiidoStatistics.reportStatisticContentTemporary(act ?: "", metrics, elapsedtime
                            ?: emptyMap(), dimension ?: emptyMap())
                }
            }
        })

        // Attaches ReportPktListener so link errors are reported with customSCode.
        registerReportPkt()

        //设置默认Headers和routeArgs
        channel?.setDefaultHeaders(fillDefaultHeaders(headers))
        // Both maps are changed in place by the fill methods and then handed to the channel, so
        // the caller's maps end up with the filled-in entries too.
        channel?.setDefaultRouteArgs(fillDefaultRouteArgs(routeArgs))
    }

    override fun getConnectStatus(): ConnectStatus {
        return connectStatus
    }

    override fun bind(uid: Long, appId: String, callback: IBindCallback) {
        channel?.run {
            // The app id goes over the wire as its UTF-8 bytes.
            val bytes = appId.toByteArray(Charset.forName("utf-8"))
            bind(uid, bytes, object: IRPCChannel.RPCCallback<BindTask.ResponseParam> {
                override fun onSuccess(requestId: Int, response: BindTask.ResponseParam?) {
                    handleBindResult(requestId, response)
                }

                override fun onFail(requestId: Int, sdkCode: Int, serCode: Int, e: Exception?) {
                    KLog.e(TAG, "bind fail requestId: $requestId, sdkcode: $sdkCode serCode:$serCode", e)
                    // A failed bind carries the SDK and server codes, a zero third code and an
                    // empty message.
                    callback.onFail(ServiceFailResult(sdkCode, serCode, 0, ""), e)
                }

                private fun handleBindResult(requestId: Int, response: BindTask.ResponseParam?) {
                    // The force-out listener is installed only after a successful bind and wraps
                    // this bind's callback, so force-out notices reach whoever bound last.
                    setForceUnbindCallback(callback)//调用Bind成功后,注册强制解绑回调
                    // Missing response fields fall back to empty name and detail, code -1 and
                    // empty extras.
                    callback.onSuccess(BindResult(
                        response?.name ?: "",
                        response?.code ?: -1,
                        response?.detail ?: "",
                        response?.extras ?: mapOf()
                    ))
                }
            })
        }
    }

    /**
     * Reports the unbind outcome through the same defaults as bind; it leaves the force-out
     * listener that bind installed in place.
     */
    override fun unbind(callback: IUnbindCallback) {
        channel?.run {
            unBind(object : IRPCChannel.RPCCallback<UnBindTask.ResponseParam> {
                override fun onSuccess(requestId: Int, response: UnBindTask.ResponseParam?) {
                    handleUnbindResponse(requestId, response)
                }

                override fun onFail(requestId: Int, sdkCode: Int, serCode: Int, e: Exception?) {
                    KLog.e(TAG, "unbind fail requestId: $requestId, sdkcode: $sdkCode serCode:$serCode", e)
                    callback.onFail(ServiceFailResult(sdkCode, serCode, 0, ""), e)
                }

                private fun handleUnbindResponse(requestId: Int, response: UnBindTask.ResponseParam?) {
                    callback.onSuccess(
                        response?.name ?: "",
                        response?.code ?: -1,
                        response?.detail ?: ""
                    )
                }
            })
        }
    }

    /**
     * Serializes a nano protobuf message, sends it as an RPC and parses the reply into a fresh
     * message from callback.newMessage(). Two traces are kept: one for the whole call and one,
     * started on reply, for unpacking.
     */
    override fun <T : MessageNano> send(context: String, serverName: String, funcName: String, message: MessageNano, clientHeader: Map<String, String>,
                              callback: IMessageCallback<T>) {
        //开始统计
        val scodeTraceId = System.currentTimeMillis().toString() + "_" + serverName + "_" + funcName
        RpcTracer.begin(defaultSCode, serverName + "_" + funcName, scodeTraceId)
        channel?.run {
            // The message is serialized up front and tagged with PROTO_TYPE, and the other
            // optional request fields are left null.
            val requestParam = RPCTask.RequestParam(context, serverName, funcName, MessageNano.toByteArray(message),
                    PROTO_TYPE, null, clientHeader, null)

            // The retry bundle comes from the callback when it implements
            // IMessageCusRetryCallback, otherwise from the default strategy.
            rpcCall(requestParam, buildRetryBundle(callback), object : IRPCChannel.RPCCallback<RPCTask.ResponseParam> {
                override fun onSuccess(requestId: Int, response: RPCTask.ResponseParam?) {
                    handleRpcResponse(requestId, response)
                }

                override fun onFail(requestId: Int, sdkCode: Int, serCode: Int, e: Exception?) {
                    KLog.e(TAG, "requestId: $requestId, resultCode: $sdkCode seqCode:$serCode", e)
                    //完成统计
                    RpcTracer.end(defaultSCode, scodeTraceId, "RpcFail")
                    callback.onMessageFail(ServiceFailResult(sdkCode, serCode, 0, ""), e)
                }

                private fun handleRpcResponse(requestId: Int, response: RPCTask.ResponseParam?) {
                    //开始解包统计
                    val scodeUnpackTraceId = System.currentTimeMillis().toString() + "_" + serverName + "_" + funcName
                    try {
                        //开始统计
                        RpcTracer.begin(defaultSCode, serverName + "_" + funcName + "_Ath_UnPack", scodeUnpackTraceId)
                        val msgObj: T = callback.newMessage()
                        // A null response or payload parses an empty array, which leaves the new
                        // message with its default field values.
                        val payload = response?.payload ?: byteArrayOf()
                        // mergeFrom fills msgObj and returns it, so result is the same instance
                        // that newMessage created.
                        val result = MessageNano.mergeFrom(msgObj, payload)
                        // Both traces are ended with "0" only after onMessageSuccess returns.
                        callback.onMessageSuccess(MessageResult(
                                response?.name ?: "",
                                response?.code ?: -1,
                                response?.url ?: "",
                                response?.etag ?: "",
                                response?.region ?: "",
                                result,
                                response?.extras ?: mapOf()
                        ))
                        //解包完成统计结束
                        RpcTracer.end(defaultSCode, scodeUnpackTraceId, "0")
                        //完成统计
                        RpcTracer.end(defaultSCode, scodeTraceId, "0")
                    } catch (e: InvalidProtocolBufferNanoException) {
                        KLog.e(TAG, "unpack fail", e)
                        //解包完成统计结束
                        RpcTracer.end(defaultSCode, scodeUnpackTraceId, "UnPackFail")
                        //完成统计
                        RpcTracer.end(defaultSCode, scodeTraceId, "UnPackFail")
                        // A parse failure ends both traces with "UnPackFail" and reports
                        // UNPACK_FAIL with zero SDK and server codes; the text includes the
                        // request message that was sent.
                        callback.onMessageFail(ServiceFailResult(0, 0, ServiceFailResult.ErrorCode.UNPACK_FAIL.code, "Parse message fail.msg: $message"), e)
                    }
                }

            })
        }

    }

    /**
     * Raw-byte variant: the request bytes go out unchanged with an empty protocol type, and the
     * reply is decoded by the IUnPack object that the callback creates.
     */
    override fun <K : IUnPack> send(context: String, serverName: String, funcName: String, message: ByteArray, clientHeader: Map<String, String>,
                                    callback: IByteArrayCallback<K>) {
        //开始统计
        val scodeTraceId = System.currentTimeMillis().toString() + "_" + serverName + "_" + funcName
        RpcTracer.begin(defaultSCode, serverName + "_" + funcName, scodeTraceId)
        channel?.run {
            val requestParam = RPCTask.RequestParam(context, serverName, funcName, message, "", null,
                    clientHeader, null)

            // The retry bundle comes from the IByteArrayCallback overload of buildRetryBundle.
            rpcCall(requestParam, buildRetryBundle(callback), object : IRPCChannel.RPCCallback<RPCTask.ResponseParam> {
                override fun onSuccess(requestId: Int, response: RPCTask.ResponseParam?) {
                    handleByteArrayResponse(requestId, response)
                }

                override fun onFail(requestId: Int, sdkCode: Int, serCode: Int, e: Exception?) {
                    KLog.e(TAG, "requestId: $requestId, resultCode: $sdkCode seqCode_$serCode", e)
                    //完成统计
                    RpcTracer.end(defaultSCode, scodeTraceId, "RpcFail")
                    callback.onMessageFail(ServiceFailResult(sdkCode, serCode, 0, ""), e)
                }

                private fun handleByteArrayResponse(requestId: Int, response: RPCTask.ResponseParam?) {
                    //开始解包统计
                    val scodeUnpackTraceId = System.currentTimeMillis().toString() + "_" + serverName + "_" + funcName
                    try {
                        //开始统计
                        RpcTracer.begin(defaultSCode, serverName + "_" + funcName + "_Ath_UnPack", scodeUnpackTraceId)
                        // A new unpacker is created for each reply; unPack reports success as a
                        // boolean instead of throwing.
                        val result = callback.createUnPack()
                        val payload = response?.payload ?: byteArrayOf()
                        // A false result from unPack is treated like a parse error, with its own
                        // Exception to describe it.
                        if (result.unPack(payload)) {
                            callback.onMessageSuccess(ByteArrayResult(
                                    response?.name ?: "",
                                    response?.code ?: -1,
                                    response?.url ?: "",
                                    response?.etag ?: "",
                                    response?.region ?: "",
                                    result,
                                    response?.extras ?: mapOf()
                            ))
                            //解包完成统计结束
                            RpcTracer.end(defaultSCode, scodeUnpackTraceId, "0")
                            //完成统计
                            RpcTracer.end(defaultSCode, scodeTraceId, "0")
                        } else {
                            //解包完成统计结束
                            RpcTracer.end(defaultSCode, scodeUnpackTraceId, "UnPackFail")
                            //完成统计
                            RpcTracer.end(defaultSCode, scodeTraceId, "UnPackFail")
                            callback.onMessageFail(ServiceFailResult(0, 0, ServiceFailResult.ErrorCode.UNPACK_FAIL.code, "Parse message fail.msg: $message"), Exception("parse result is false."))
                        }
                    } catch (e: Exception) {
                        // Any exception here, not only a protobuf parse error, is reported as
                        // UNPACK_FAIL after both traces end.
                        KLog.e(TAG, "unpack fail", e)
                        //解包完成统计结束
                        RpcTracer.end(defaultSCode, scodeUnpackTraceId, "UnPackFail")
                        //完成统计
                        RpcTracer.end(defaultSCode, scodeTraceId, "UnPackFail")
                        callback.onMessageFail(ServiceFailResult(0, 0, ServiceFailResult.ErrorCode.UNPACK_FAIL.code, "Parse message fail.msg: $message"), e)
                    }
                }

            })
        }
    }

    /**
     * Converts the group list to UserGroupType entries and reports the outcome by name and code,
     * using "" and -1 when the response is missing.
     */
    override fun subscribeBroadcast(groupList: ArrayList<GroupType>, callback: ISubscribeGroupTypeCallback) {
        channel?.subscribeBroadcast(toUserGroupTypes(groupList), object : IRPCChannel.RPCCallback<BroadSubOrUnSubTask.ResponseParam> {
            override fun onSuccess(requestId: Int, response: BroadSubOrUnSubTask.ResponseParam?) {
                handleSubscribeResponse(requestId, response)
            }

            override fun onFail(requestId: Int, sdkCode: Int, serCode: Int, e: Exception?) {
                KLog.e(TAG, "subscribeBroadcast fail requestId: $requestId, resultCode: $sdkCode seqCode_$serCode", e)
                callback.onFail(ServiceFailResult(sdkCode, serCode, 0, ""), e)
            }

            private fun handleSubscribeResponse(requestId: Int, response: BroadSubOrUnSubTask.ResponseParam?) {
                callback.onSuccess(response?.name ?: "", response?.code ?: -1)
            }
        })
    }

    /**
     * Mirrors subscribeBroadcast with the channel's unsubscribe call and the same result mapping.
     */
    override fun unsubscribeBroadcast(groupList: ArrayList<GroupType>, callback: ISubscribeGroupTypeCallback) {
        channel?.unSubscribeBroadcast(toUserGroupTypes(groupList), object : IRPCChannel.RPCCallback<BroadSubOrUnSubTask.ResponseParam> {
            override fun onSuccess(requestId: Int, response: BroadSubOrUnSubTask.ResponseParam?) {
                handleUnsubscribeResponse(requestId, response)
            }

            override fun onFail(requestId: Int, sdkCode: Int, serCode: Int, e: Exception?) {
                KLog.e(TAG, "unsubscribeBroadcast fail requestId: $requestId, resultCode: $sdkCode seqCode_$serCode", e)
                callback.onFail(ServiceFailResult(sdkCode, serCode, 0, ""), e)
            }

            private fun handleUnsubscribeResponse(requestId: Int, response: BroadSubOrUnSubTask.ResponseParam?) {
                callback.onSuccess(response?.name ?: "", response?.code ?: -1)
            }

        })
    }

    /**
     * Wraps the string token provider so that the channel receives the token for the requested uid
     * as UTF-8 bytes whenever it asks.
     */
    override fun setTokenProvider(tokenProvider: ITokenProvider) {
        channel?.setTokenProvider(object : IChannelListener.TokenProvider {
            override fun getToken(uid: Long): ByteArray {
                return tokenProvider.getToken(uid).toByteArray(Charset.forName("utf-8"))
            }
        })
    }

    /**
     * Only keys that are missing or empty get locale values, so {"country": ""} with no language
     * becomes country and language from LocaleUtil, while a caller-set country is kept.
     */
    private fun fillDefaultHeaders(headers: MutableMap<String, String>): MutableMap<String, String> {
        val country = headers["country"]
        if (country.isNullOrEmpty()) {
            headers["country"] = LocaleUtil.country()
        }
        val language = headers["language"]
        if (language.isNullOrEmpty()) {
            headers["language"] = LocaleUtil.language()
        }
        return headers
    }

    /**
     * The "setselector" route arg defaults to the device country when it is missing or empty; the
     * map is changed in place.
     */
    private fun fillDefaultRouteArgs(routes: MutableMap<String, String>): MutableMap<String, String> {
        val country = routes["setselector"]
        if (country.isNullOrEmpty()) {
            routes["setselector"] = LocaleUtil.country()
        }
        return routes
    }

    private fun setForceUnbindCallback(callback: IBindCallback) {
        // Each call installs a new listener that forwards force-out notices to the given bind
        // callback, turning a null message into "".
        channel?.setForceUnBindListener(object : IChannelListener.AuthNotifyListener {
            override fun OnForceOut(uid: Long, code: Int, msg: String?) {
                callback.onForceOut(uid, code, msg ?: "")
            }
        })
    }

    /**
     * 连接成功后重新注册单播监听
     */
    internal fun registerUnicast(){
        channel?.run {
            // Removing the listener before adding it lets this run again on every reconnect
            // without adding the same listener twice.
            unregistUnicastListener(unicastListener)
            registUnicastListener(unicastListener)
        }
    }

    /**
     * 同Unicast
     */
    internal fun registerBroadcast(){
        channel?.run {
            unregistBroadcastListener(broadcastListener)
            registBroadcastListener(broadcastListener)
        }
    }

    private fun registerReportPkt() {
        // Called once from start, after the channel exists.
        channel?.setReportPktApi(reportPktListener)
    }

    private fun toUserGroupTypes(groupTypeList: ArrayList<GroupType>): ArrayList<UserGroupType> {
        // Builds one UserGroupType per GroupType in the same order; an empty list gives an empty
        // list.
        val result = ArrayList<UserGroupType>()
        for (group in groupTypeList) {
            result.add(UserGroupType(group.groupType, group.groupId))
        }
        return result
    }

    private fun <K : IUnPack> buildRetryBundle(callback: IByteArrayCallback<K>): Bundle {
        var bundle: Bundle
        // A custom-retry callback's bundle is used exactly as it returns it; other callbacks get a
        // new bundle whose "retrystrategy" entry is the default list.
        if (callback is IByteArrayCusRetryCallback) {
            bundle = callback.retryStrategy()
        } else {
            bundle = Bundle()
            bundle.putIntegerArrayList("retrystrategy", defaultRetryStrategy())
        }
        return bundle
    }

    private fun <T : MessageNano> buildRetryBundle(callback: IMessageCallback<T>): Bundle {
        var bundle: Bundle
        // Same rule as the IByteArrayCallback overload, applied to IMessageCusRetryCallback.
        if (callback is IMessageCusRetryCallback) {
            bundle = callback.retryStrategy()
        } else {
            bundle = Bundle()
            bundle.putIntegerArrayList("retrystrategy", defaultRetryStrategy())
        }
        return bundle
    }

    /**
     * 默认重试策略：三次，每次间隔3000
     */
    private fun defaultRetryStrategy(): ArrayList<Int> {
        // A new list is built on each call, so no two bundles share one.
        val strategy = ArrayList<Int>()
        strategy.add(3000)
        strategy.add(3000)
        strategy.add(3000)
        return strategy
    }
}
