/*
 * Receives group broadcast pushes from the channel, counts each one under the default scode, and
 * reposts it as a BroadcastEvent on the Sly message bus.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener
import tv.athena.core.sly.Sly
import tv.athena.service.api.event.BroadcastEvent
import tv.athena.util.hiido.HiidoStatistics

/**
 * Description :接收广播消息时处理过程
 */
internal object BroadcastListener : IChannelListener.IServiceBroadcastNotify {
    override fun OnBroadCast(uid: Long, groupType: Long, groupId: Long, serviceName: String?, methodName: String?, protocol: String?, data: ByteArray?) {
        // The group type is the counter's uri and the group id plus "_Boardcast" is its name, so a
        // push for group 7 of type 2 counts as uri "2", name "7_Boardcast".
        HiidoStatistics.reportCount(ServiceImpl.defaultSCode, "$groupType", "${groupId}_Boardcast", 1)
        // Null names become empty strings and null data an empty array, so subscribers never see
        // null; the protocol argument is dropped.
        Sly.instance.postMessage(BroadcastEvent(uid, groupType, groupId, serviceName ?: "", methodName ?: "", data ?: byteArrayOf()))
    }

}
