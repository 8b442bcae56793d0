/*
 * The config's setters write straight into the service's fields, so values set on any config
 * object count, committed or not. commit reads those fields and starts ServiceImpl.
 */
package tv.athena.service.impl

import tv.athena.annotation.ServiceRegister
import tv.athena.service.api.ISvcService

/**
 * Starts the long connection on commit, to the server that the setting yinfu.svc.server
 * (host:port) names; the app id goes to the server as a default header.
 */
@ServiceRegister
class SvcService : ISvcService {
    private var appId = 0L
    private var country = ""

    override fun config(): ISvcService.ISvcConfig = object : ISvcService.ISvcConfig {
        override fun setAppId(appId: Long) = apply { this@SvcService.appId = appId }

        override fun setCountry(country: String) = apply { this@SvcService.country = country }

        override fun commit() {
            // Without the property, a built-in local default is used.
            val server = System.getProperty("yinfu.svc.server", "127.0.0.1:28090")
            // The value is split at its last colon: "host:8000" gives host "host" and port 8000.
            // With no colon, or a port that is not a number, toInt throws. country stays empty
            // unless it is set.
            ServiceImpl.start(0, country, server.substringBeforeLast(':'), server.substringAfterLast(':').toInt(),
                mutableMapOf("appId" to appId.toString()), mutableMapOf(), ServiceImpl.defaultSCode)
        }
    }
}
