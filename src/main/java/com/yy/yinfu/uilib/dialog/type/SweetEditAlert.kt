/*
 * Reuses the sweet-alert layout as an input prompt by hiding the content text and showing its edit
 * field, then wires both buttons from fields set before show.
 */
package com.yy.yinfu.uilib.dialog.type

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.yy.yinfu.uilib.R
import com.yy.yinfu.uilib.dialog.BaseRxDialog

/**
 * Asks for a text: confirm hands the input field to its listener; either button closes the alert.
 */
class SweetEditAlert : BaseRxDialog() {
    private var titleText = ""
    private var cancelText = ""
    private var confirmText = ""
    /**
     * Takes the EditText rather than its text, so the listener reads or checks the input itself.
     */
    private var confirmBlock: ((EditText) -> Unit)? = null
    private var cancelBlock: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_sweet_alert

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_title).text = titleText
        // The layout holds both views; only one of them shows in this alert.
        view.findViewById<View>(R.id.tv_content).visibility = View.GONE
        val input = view.findViewById<EditText>(R.id.et_content)
        input.visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_cancel).apply {
            text = cancelText
            setOnClickListener { cancelBlock?.invoke(); dismissDialog() }
        }
        view.findViewById<TextView>(R.id.tv_ok).apply {
            text = confirmText
            // The listener runs before the dismiss, while the field still holds what was typed.
            setOnClickListener { confirmBlock?.invoke(input); dismissDialog() }
        }
    }

    /**
     * Setters return this for chaining and take effect only when called before the view is
     * created.
     */
    fun setTitle(title: String) = apply { titleText = title }

    fun setCancel(cancel: String) = apply { cancelText = cancel }

    fun setConfirm(confirm: String) = apply { confirmText = confirm }

    fun setConfirmListener(confirmBlock: ((EditText) -> Unit)?) = apply { this.confirmBlock = confirmBlock }

    fun setCancelListener(cancelBlock: (() -> Unit)?) = apply { this.cancelBlock = cancelBlock }
}
