/*
 * Turns the shared sweet-alert layout into a progress notice by showing its progress bar and
 * hiding the button row.
 */
package com.yy.yinfu.uilib.dialog.type

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.yy.yinfu.uilib.R
import com.yy.yinfu.uilib.dialog.BaseRxDialog

/**
 * A title and a message over a spinning progress bar, with no button.
 */
class SweetProgressAlert : BaseRxDialog() {
    private var titleText = ""
    private var message = ""

    override fun getLayoutId(): Int = R.layout.dialog_sweet_alert

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_title).text = titleText
        view.findViewById<TextView>(R.id.tv_content).text = message
        view.findViewById<View>(R.id.pb_progress).visibility = View.VISIBLE
        // With the buttons gone, the caller closes it with dismissDialog when the work ends.
        view.findViewById<View>(R.id.ly_ok_cancel).visibility = View.GONE
    }

    fun setTitle(title: String) = apply { titleText = title }

    /**
     * Read only in onViewCreated; a later call does not change an alert already shown.
     */
    fun setMessage(message: String) = apply { this.message = message }
}
