/*
 * ServiceManager builds HttpService through this once and keeps it for every later request.
 */
package tv.athena.http.api

import tv.athena.core.axis.AxisBinder
import tv.athena.http.HttpService

class `IHttpService$$AxisBinder` : AxisBinder<IHttpService> {
    override fun buildAxisPoint(clazz: Class<IHttpService>): IHttpService {
        return HttpService()
    }
}
