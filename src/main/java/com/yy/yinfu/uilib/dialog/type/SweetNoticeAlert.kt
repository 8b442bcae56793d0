/*
 * A single-button alert: hides cancel in the shared sweet-alert layout and shows the title,
 * content and confirm text stored by setters called before show.
 */
package com.yy.yinfu.uilib.dialog.type

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.yy.yinfu.uilib.R
import com.yy.yinfu.uilib.dialog.BaseRxDialog

/**
 * A notice with one button, which runs its listener and closes the alert.
 */
class SweetNoticeAlert : BaseRxDialog() {
    private var titleText = ""
    private var contentText = ""
    private var confirmText = ""
    private var confirmBlock: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_sweet_alert

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_title).text = titleText
        view.findViewById<TextView>(R.id.tv_content).text = contentText
        view.findViewById<View>(R.id.tv_cancel).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_ok).apply {
            text = confirmText
            // Listener first, then the dismiss; a null listener still closes the alert.
            setOnClickListener { confirmBlock?.invoke(); dismissDialog() }
        }
    }

    /**
     * Setters return this, e.g. SweetNoticeAlert().setTitle(t).setConfirm(ok).show(activity).
     */
    fun setTitle(title: String) = apply { titleText = title }

    fun setContent(content: String) = apply { contentText = content }

    fun setConfirm(confirm: String) = apply { confirmText = confirm }

    fun setConfirmListener(confirmBlock: (() -> Unit)?) = apply { this.confirmBlock = confirmBlock }
}
