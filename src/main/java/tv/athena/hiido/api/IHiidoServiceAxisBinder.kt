/*
 * ServiceManager looks this up by the `$$AxisBinder` suffix and builds HiidoService once.
 */
package tv.athena.hiido.api

import tv.athena.core.axis.AxisBinder
import tv.athena.hiido.HiidoService

class `IHiidoService$$AxisBinder` : AxisBinder<IHiidoService> {
    override fun buildAxisPoint(clazz: Class<IHiidoService>): IHiidoService {
        return HiidoService()
    }
}
