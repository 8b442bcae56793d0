/*
 * Builds a FeedbackData record and hands it to the feedback service, then reports the outcome to
 * the activity through feedbackEvent. uploadFeedback gathers the uid, device id and app version,
 * and the listener turns the service's completion callbacks into true or false events.
 */
package com.yy.yinfu.common.feedback

import android.app.Application
import com.yy.yinfu.arch.livedata.SingleLiveEvent
import com.yy.yinfu.arch.viewmodel.ActivityViewModel
import com.yy.yinfu.login.api.IUserLoginInfoService
import tv.athena.core.service.ServiceManager
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService
import tv.athena.hiido.api.IHiidoService
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.VersionUtil

class FeedbackViewModel (app: Application) : ActivityViewModel(app) {
    /**
     * SingleLiveEvent, fed with postValue so the listener callbacks may run off the main thread.
     */
    val feedbackEvent = SingleLiveEvent<Boolean?>()
    private val tag = "FeedbackViewModel"
    fun uploadFeedback(content: String, contact: String?) {
        val uid = ServiceManager.getService<IUserLoginInfoService>(IUserLoginInfoService::class.java)?.uid
        val appId = "YOUR_FEEDBACK_APP_ID"
        // uid!! throws if the login service is absent or has no uid.
        val feedbackDataBuilder = FeedbackData.Builder(appId, uid!!, content)

        val feedbackData = feedbackDataBuilder.setDeviceId(ServiceManager.getService<IHiidoService>(IHiidoService::class.java)?.getDeviceId())
                .setContact(contact)
                .setAppVersion(VersionUtil.getVersionName(AppContext.get()))
                .setStatusListener(listener).build()

        // If the feedback service is absent, nothing is sent and feedbackEvent never fires. The
        // activity's loading overlay then stays visible.
        ServiceManager.getService<IFeedbackService>(IFeedbackService::class.java)?.sendFeedback(feedbackData)

    }

    /**
     * As a property, the listener is initialised during construction, so it already exists before
     * any call to uploadFeedback.
     */
    private val listener = object : FeedbackData.FeedbackStatusListener {
        // Progress is ignored. Only the final outcome is reported.
        override fun onProgress(per: Int) {
        }

        override fun onComplete() {
            KLog.info(tag, "onComplete")
            feedbackEvent.postValue(true)
        }

        override fun onFailure(failReason: FeedbackData.FeedbackStatusListener.FailReason) {
            KLog.error(tag, "onFailure:" + failReason)
            feedbackEvent.postValue(false)

        }
    }
}
