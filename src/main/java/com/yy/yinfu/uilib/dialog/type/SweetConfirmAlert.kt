/*
 * Builds a two-button alert: setters store texts and listeners in fields, and onViewCreated copies
 * them into the shared sweet-alert layout once, so everything must be set before show.
 */
package com.yy.yinfu.uilib.dialog.type

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.yy.yinfu.uilib.R
import com.yy.yinfu.uilib.dialog.BaseRxDialog

/**
 * A question with a cancel and a confirm button; either runs its listener and closes the alert.
 * The code sets it in two forms, setX(..) and x(..).
 */
class SweetConfirmAlert : BaseRxDialog() {
    private var titleText = ""
    private var contentText = ""
    private var cancelText = ""
    private var confirmText = ""
    private var confirmBlock: (() -> Unit)? = null
    private var cancelBlock: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_sweet_alert

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_title).text = titleText
        view.findViewById<TextView>(R.id.tv_content).text = contentText
        view.findViewById<TextView>(R.id.tv_cancel).apply {
            text = cancelText
            // The listener runs before the dismiss, so it sees the alert still showing; a null
            // listener only closes it.
            setOnClickListener { cancelBlock?.invoke(); dismissDialog() }
        }
        view.findViewById<TextView>(R.id.tv_ok).apply {
            text = confirmText
            setOnClickListener { confirmBlock?.invoke(); dismissDialog() }
        }
    }

    /**
     * Each setter returns this, so calls chain, e.g.
     * SweetConfirmAlert().setTitle(t).setContent(c).show(activity).
     */
    fun setTitle(title: String) = apply { titleText = title }

    fun setContent(content: String) = apply { contentText = content }

    fun setCancelText(cancel: String) = apply { cancelText = cancel }

    fun setConfirmText(confirm: String) = apply { confirmText = confirm }

    fun setConfirmListener(confirmBlock: (() -> Unit)?) = apply { this.confirmBlock = confirmBlock }

    fun setCancelListener(cancelBlock: (() -> Unit)?) = apply { this.cancelBlock = cancelBlock }

    /**
     * The short forms forward to the set forms, so both write the same fields.
     */
    fun title(title: String) = setTitle(title)

    fun content(content: String) = setContent(content)

    fun cancelText(cancel: String) = setCancelText(cancel)

    fun confirmText(confirm: String) = setConfirmText(confirm)

    /**
     * Only confirm has a short form; the cancel listener is set through setCancelListener alone.
     */
    fun onConfirm(block: () -> Unit) = setConfirmListener(block)
}
