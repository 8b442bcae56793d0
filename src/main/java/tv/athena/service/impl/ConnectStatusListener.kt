/*
 * Turns raw integer channel statuses into ConnectStatus values, stores the result in
 * ServiceImpl.connectStatus, and posts a ConnectStatusEvent only when the status actually changes.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener
import tv.athena.core.sly.Sly
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.event.ConnectStatusEvent

/**
 * Description :接收连接变化时处理过程
 */
internal object ConnectStatusListener : IChannelListener.ChannelStatusListener {
    override fun OnStatus(status: Int) {
        // A status from 0 up to BINDED's status indexes the enum in declaration order; a negative
        // or larger value becomes UNKNOWN.
        val connect: ConnectStatus = if (status <= ConnectStatus.BINDED.status && status >= 0) {
            ConnectStatus.values()[status]
        } else {
            ConnectStatus.UNKNOWN
        }
        // A repeated status is ignored, so listeners are re-registered and events posted once per
        // transition.
        if (ServiceImpl.connectStatus != connect) {
            ServiceImpl.connectStatus = connect
            // Unicast and broadcast listeners are (re)attached each time the link reaches
            // CONNECTED.
            if (ServiceImpl.connectStatus == ConnectStatus.CONNECTED) {
                ServiceImpl.registerUnicast()
                ServiceImpl.registerBroadcast()
            }
            Sly.instance.postMessage(ConnectStatusEvent(ServiceImpl.connectStatus))
        }
    }
}
