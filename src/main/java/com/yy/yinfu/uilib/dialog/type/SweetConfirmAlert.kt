package com.yy.yinfu.uilib.dialog.type

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.yy.yinfu.uilib.R
import com.yy.yinfu.uilib.dialog.BaseRxDialog

/**
 * A question with a cancel and a confirm button; confirming runs the given block. Both close it.
 */
class SweetConfirmAlert : BaseRxDialog() {
    private var titleText = ""
    private var contentText = ""
    private var cancel = ""
    private var confirm = ""
    private var onConfirm: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_sweet_confirm

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_confirm_title).text = titleText
        view.findViewById<TextView>(R.id.tv_confirm_content).text = contentText
        view.findViewById<TextView>(R.id.tv_confirm_cancel).apply { text = cancel }.setOnClickListener { dismissDialog() }
        view.findViewById<TextView>(R.id.tv_confirm_ok).apply { text = confirm }.setOnClickListener {
            dismissDialog()
            onConfirm?.invoke()
        }
    }

    fun title(title: String) = apply { titleText = title }

    fun content(content: String) = apply { contentText = content }

    fun cancelText(text: String) = apply { cancel = text }

    fun confirmText(text: String) = apply { confirm = text }

    fun onConfirm(block: () -> Unit) = apply { onConfirm = block }
}
