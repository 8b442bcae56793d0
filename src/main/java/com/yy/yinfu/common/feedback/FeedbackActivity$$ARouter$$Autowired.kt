/*
 * Fills FeedbackActivity.feedbackType from the launching intent's "type" extra; ARouter runs this
 * inject when FeedbackActivity calls ARouter.getInstance().inject(this) in onCreate.
 */
package com.yy.yinfu.common.feedback

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FeedbackActivity$$ARouter$$Autowired`:ISyringe{
	private var serializationService: SerializationService?=null
	override fun inject(target: Any?) {
		serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
		(target as FeedbackActivity).feedbackType = (target as FeedbackActivity).intent.getStringExtra("type")
	}
}
