package tv.athena.hiido.api

/**
 * The statistics SDK's identity of this device.
 */
interface IHiidoService {
    val hdId: String?
}
