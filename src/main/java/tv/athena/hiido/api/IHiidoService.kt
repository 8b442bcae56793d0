package tv.athena.hiido.api

/**
 * The statistics SDK: this device's identity and event reports.
 */
interface IHiidoService {
    val hdId: String?

    fun reportEvent(uid: Long, eventId: String, label: String)
}
