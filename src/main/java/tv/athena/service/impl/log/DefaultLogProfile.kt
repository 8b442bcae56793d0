/*
 * Sends each line from the SDK to KLog at info level, under the label ServiceSDK.
 */
package tv.athena.service.impl.log

import com.yy.platform.baseservice.environment.Provider
import tv.athena.klog.api.KLog

/**
 * The service SDK's log goes to KLog.
 */
class DefaultLogProfile : Provider {
    override fun getLabel(): String = "ServiceSDK"

    override fun getListener(): Provider.Listener = Provider.Listener { KLog.info(label, it) }
}
