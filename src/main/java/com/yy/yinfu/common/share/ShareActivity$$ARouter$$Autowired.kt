/*
 * ARouter runs this injector for ShareActivity: inject copies six string extras into the
 * activity's fields, so the activity must call it before reading them.
 */
package com.yy.yinfu.common.share

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Sets the six share fields from the intent's string extras of the same names. Each stays null when
 * its extra is missing.
 */
class `ShareActivity$$ARouter$$Autowired`:ISyringe{
	private var serializationService: SerializationService?=null
	override fun inject(target: Any?) {
		serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
		// The cast throws ClassCastException if the target is anything other than a ShareActivity.
		val activity = target as ShareActivity
		activity.shareApp = activity.intent.getStringExtra("shareApp")
		activity.title = activity.intent.getStringExtra("title")
		activity.description = activity.intent.getStringExtra("description")
		activity.url = activity.intent.getStringExtra("url")
		activity.imageUrl = activity.intent.getStringExtra("imageUrl")
		activity.successToast = activity.intent.getStringExtra("successToast")
	}
}
