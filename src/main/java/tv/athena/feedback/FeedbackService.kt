/*
 * Turns FeedbackData into a form map, uploads it through the FeedbackApi that IHttpService
 * creates, and reports to the data's listener. The listener hears progress 0 before sending, then
 * either a failure or progress 100 followed by onComplete. When the listener is null, every report
 * is skipped.
 */
package tv.athena.feedback

import retrofit2.HttpException
import retrofit2.http.Body
import retrofit2.http.POST
import tv.athena.annotation.ServiceRegister
import tv.athena.core.service.ServiceManager
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.FeedbackData.FeedbackStatusListener.FailReason
import tv.athena.feedback.api.IFeedbackService
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.klog.api.KLog

/**
 * Uploads the feedback form to the feedback server; the server answers code 0 when it keeps it.
 */
@ServiceRegister
class FeedbackService : IFeedbackService {

    interface FeedbackApi {
        @POST("https://feedback.example/feedback/upload")
        fun upload(@Body form: Map<String, @JvmSuppressWildcards Any?>): IRequest<Map<String, Any>>
    }

    override fun sendFeedback(data: FeedbackData) {
        val listener = data.statusListener
        val form = mapOf("appId" to data.appId, "uid" to data.uid, "content" to data.content, "deviceId" to data.deviceId,
            "contact" to data.contact, "appVersion" to data.appVersion)
        listener?.onProgress(0)
        // IHttpService must be registered, or the !! throws. The reply is read as a plain map.
        ServiceManager.getService(IHttpService::class.java)!!.create(FeedbackApi::class.java).upload(form).enqueue { reply, error ->
            KLog.info("FeedbackService", "upload reply $reply error $error")
            when {
                // An HttpException means the server answered with a non-2xx status, so it counts
                // as a server error; any other throwable counts as a network error. A reply whose
                // code is missing, not a number or not 0 is also a server error. Gson reads a JSON
                // 0 into a map as 0.0, which toInt turns into 0.
                error != null -> listener?.onFailure(if (error is HttpException) FailReason.SERVER_ERROR else FailReason.NETWORK_ERROR)
                (reply?.get("code") as? Number)?.toInt() != 0 -> listener?.onFailure(FailReason.SERVER_ERROR)
                else -> {
                    // Success is reported only here, after code 0.
                    listener?.onProgress(100)
                    listener?.onComplete()
                }
            }
        }
    }
}
