/*
 * FeedbackService implements it, built through IFeedbackService$$AxisBinder.
 */
package tv.athena.feedback.api

/**
 * Sends a user's feedback to the feedback server; its listener hears how the upload goes.
 */
interface IFeedbackService {
    fun sendFeedback(data: FeedbackData)
}
