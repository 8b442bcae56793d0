/*
 * hdId and getDeviceId both give the device id, and the shorter reportEvent sends no extra
 * properties.
 */
package tv.athena.hiido.api

/**
 * The statistics SDK: this device's identity and event reports.
 */
interface IHiidoService {
    val hdId: String?

    fun getDeviceId(): String?

    fun reportEvent(uid: Long, eventId: String, label: String)

    fun reportEvent(uid: Long, eventId: String, label: String, properties: Map<String, String>)
}
