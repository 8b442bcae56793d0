/*
 * Forwards link error reports from the channel to statistics as return codes.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener
import tv.athena.util.hiido.HiidoStatistics

internal object ReportPktListener : IChannelListener.IReportPktApi {
    //链路统计埋点
    override fun reportPktError(retCode: Int, errMsg: String?, monitorName: String) {
        val scode = ServiceImpl.customSCode
        // The monitor name serves as the uri, the time value is fixed at 1 and the return code is
        // sent as text, all under customSCode.
        HiidoStatistics.reportReturnCode(scode, monitorName, 1, retCode.toString())
    }
}
