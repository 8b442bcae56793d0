/*
 * Only the Builder can make one. Its constructor requires appId, uid and content; the other fields
 * are optional setters that return the builder for chaining, and build copies the current values.
 */
package tv.athena.feedback.api

/**
 * One feedback: who sends it, the text and how to reach them back.
 */
class FeedbackData private constructor(val appId: String, val uid: Long, val content: String, val deviceId: String?,
                                       val contact: String?, val appVersion: String, val statusListener: FeedbackStatusListener?) {

    class Builder(private val appId: String, private val uid: Long, private val content: String) {
        private var deviceId: String? = null
        private var contact: String? = null
        /**
         * Unlike the other optional fields, this defaults to an empty string, not null.
         */
        private var appVersion = ""
        private var statusListener: FeedbackStatusListener? = null

        fun setDeviceId(deviceId: String?) = apply { this.deviceId = deviceId }

        fun setContact(contact: String?) = apply { this.contact = contact }

        fun setAppVersion(appVersion: String) = apply { this.appVersion = appVersion }

        /**
         * This setter takes a non-null listener, so statusListener is null only when it is never
         * called.
         */
        fun setStatusListener(listener: FeedbackStatusListener) = apply { statusListener = listener }

        fun build() = FeedbackData(appId, uid, content, deviceId, contact, appVersion, statusListener)
    }

    /**
     * FeedbackService first calls onProgress(0), then either onFailure or onProgress(100) followed
     * by onComplete.
     */
    interface FeedbackStatusListener {
        /** per: how much of the upload is done, 0 to 100. */
        fun onProgress(per: Int)

        fun onComplete()

        fun onFailure(failReason: FailReason)

        enum class FailReason { NETWORK_ERROR, SERVER_ERROR }
    }
}
