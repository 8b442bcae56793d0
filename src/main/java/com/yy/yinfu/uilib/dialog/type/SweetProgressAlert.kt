package com.yy.yinfu.uilib.dialog.type

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.yy.yinfu.uilib.R
import com.yy.yinfu.uilib.dialog.BaseRxDialog

/**
 * A dialog showing that something is under way, with its message.
 */
class SweetProgressAlert : BaseRxDialog() {
    private var message = ""

    override fun getLayoutId(): Int = R.layout.dialog_sweet_progress

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_progress_message).text = message
    }

    fun setMessage(message: String): SweetProgressAlert {
        this.message = message
        return this
    }
}
