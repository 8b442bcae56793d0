/*
 * Shows a centred confirm dialog whose title and two button labels come from the public fields.
 * Those fields must be set before the view is created, since onViewCreated reads them only once.
 * Tapping either button runs the matching callback of listener and then dismisses. With no
 * listener set, taps do nothing and the dialog stays open.
 */
package com.yy.yinfu.home.setting.view

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.yy.yinfu.arch.dialog.SimpleDialogFragment
import com.yy.yinfu.home.R

class SettingLogOutDialog: SimpleDialogFragment() {

    var title: String? = null
    var okButton: String? = null
    var cancelButton: String? = null

    var listener: ClickListener? = null

    override fun onGetLayoutResId(): Int {
        return R.layout.dialog_setting_logout
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)
        // The window exists once super has built the dialog, so gravity is applied here rather
        // than earlier.
        dialog.window!!.setGravity(Gravity.CENTER)
        return dialog
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleView = requireView().findViewById<TextView>(R.id.setting_logout_title)
        titleView.setText(title)

        val ok = requireView().findViewById<TextView>(R.id.setting_logout_ok)
        ok.setText(okButton)

        ok?.setOnClickListener {
            if (listener != null){
                listener?.okListener?.invoke()
                dismissDialog()
            }
        }

        val cancel = requireView().findViewById<TextView>(R.id.setting_logout_cancel)
        cancel.setText(cancelButton)
        cancel?.setOnClickListener {
            if (listener != null){
                listener?.cancelListener?.invoke()
                dismissDialog()
            }
        }
    }

    /**
     * Inner, so it is built from a dialog instance, e.g. dialog.ClickListener(), before being
     * assigned to listener.
     */
    inner class ClickListener() {
        var okListener: (() -> Unit)? = null
        var cancelListener: (() -> Unit)? = null
    }
}
