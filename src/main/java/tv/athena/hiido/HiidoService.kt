/*
 * hdId and getDeviceId give the same device id from the SDK. reportEvent sends the event id along
 * with the properties, to which uid and label are added.
 */
package tv.athena.hiido

import com.yy.hiidostatis.api.HiidoSDK
import tv.athena.annotation.ServiceRegister
import tv.athena.hiido.api.IHiidoService
import tv.athena.util.AppContext

/**
 * The statistics service over the Hiido SDK: an event goes out as a content report named by its id.
 */
@ServiceRegister
class HiidoService : IHiidoService {
    override val hdId: String?
        get() = getDeviceId()

    override fun getDeviceId(): String? = HiidoSDK.instance().getDeviceId(AppContext.get())

    override fun reportEvent(uid: Long, eventId: String, label: String) = reportEvent(uid, eventId, label, emptyMap())

    /**
     * The three-argument form passes an empty map. The added keys win on a clash: uid 7, label x
     * and properties {uid=1, k=v} send {uid=7, k=v, label=x}.
     */
    override fun reportEvent(uid: Long, eventId: String, label: String, properties: Map<String, String>) =
        HiidoSDK.instance().reportStatisticContentTemporary(eventId, null, null, properties + mapOf("uid" to "$uid", "label" to label))
}
