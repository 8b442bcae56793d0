/*
 * ServiceManager finds this by the `$$AxisBinder` suffix and keeps the ShareService it builds.
 */
package tv.athena.share.api

import tv.athena.core.axis.AxisBinder
import tv.athena.share.ShareService

class `IShareService$$AxisBinder` : AxisBinder<IShareService> {
    override fun buildAxisPoint(clazz: Class<IShareService>): IShareService {
        return ShareService()
    }
}
