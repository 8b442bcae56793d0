/*
 * Receives unicast pushes from the channel, counts each one under the default scode, and reposts
 * it as a UnicastEvent on the Sly message bus.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener
import tv.athena.core.sly.Sly
import tv.athena.service.api.event.UnicastEvent
import tv.athena.util.hiido.HiidoStatistics

/**
 * Description :接收单播消息时处理过程
 */
internal object UnicastListener : IChannelListener.IServiceUnicastNotify {
    override fun OnUnicast(uid: Long, serviceName: String?, methodName: String?, protocol: String?, data: ByteArray?) {
        // String templates turn a null service or method name into the text "null", so such pushes
        // count under uri "null" or name "null_Unicast".
        HiidoStatistics.reportCount(ServiceImpl.defaultSCode, "$serviceName", "${methodName}_Unicast", 1)
        // Here nulls become empty strings and an empty array instead, and the protocol argument is
        // dropped.
        Sly.instance.postMessage(UnicastEvent(uid, serviceName ?: "", methodName ?: "", data ?: byteArrayOf()))
    }
}
