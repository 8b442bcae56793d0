/*
 * Shows a share dialog with a title and description, and reports which of three share targets the
 * user tapped. Callers chain setTitle, setContent and setShareBlock before the view is created,
 * because onViewCreated reads the texts once and wires each row to the callback.
 */
package com.yy.yinfu.uilib.dialog.type

import android.os.Bundle
import android.view.View
import com.yy.yinfu.uilib.R
import com.yy.yinfu.uilib.dialog.BaseRxDialog
import kotlinx.android.synthetic.main.dialog_sweet_share.*
import tv.athena.util.view.click

/**
 * @Description 封装好的通用弹出框（sweet）
 */
class SweetShareAlert: BaseRxDialog()
{
	enum class ShareType {
		WECHAT,
		WECHATMOMENTS,
		QQ

	}

	/**
	 * Left null, taps do nothing because invocation is null-safe.
	 */
	var shareBlock: ((shareType: ShareType) -> Unit)? = null

	override fun getLayoutId(): Int = R.layout.dialog_sweet_share


	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		//标题
		tv_title.text = titleText

		//描述
		tv_content.text = contentText
		ly_wechat.click {
			shareBlock?.invoke(ShareType.WECHAT)
		}
		ly_wechat_moments.click {
			shareBlock?.invoke(ShareType.WECHATMOMENTS)
		}
		ly_qq.click {
			shareBlock?.invoke(ShareType.QQ)
		}
	}

	/**
	 * Returns this so setters chain; calling after display won't update the shown title.
	 */
	fun setTitle(title: String): SweetShareAlert {
		titleText = title
		return this
	}

	fun setContent(content: String): SweetShareAlert {
		contentText = content
		return this
	}

	fun setShareBlock(shareBlock: ((shareType: ShareType) -> Unit)?): SweetShareAlert{
		this.shareBlock = shareBlock
		return this
	}

	var titleText: String = ""
	var contentText: String = ""
}
