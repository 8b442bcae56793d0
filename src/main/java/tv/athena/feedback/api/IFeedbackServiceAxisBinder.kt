/*
 * ServiceManager finds this class by the interface name plus `$$AxisBinder` and keeps the
 * FeedbackService it returns.
 */
package tv.athena.feedback.api

import tv.athena.core.axis.AxisBinder
import tv.athena.feedback.FeedbackService

class `IFeedbackService$$AxisBinder` : AxisBinder<IFeedbackService> {
    override fun buildAxisPoint(clazz: Class<IFeedbackService>): IFeedbackService {
        return FeedbackService()
    }
}
