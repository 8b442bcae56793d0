/*
 * ServiceManager builds SvcService through this binder once and then reuses that instance.
 */
package tv.athena.service.api

import tv.athena.core.axis.AxisBinder
import tv.athena.service.impl.SvcService

class `ISvcService$$AxisBinder` : AxisBinder<ISvcService> {
    override fun buildAxisPoint(clazz: Class<ISvcService>): ISvcService {
        return SvcService()
    }
}
