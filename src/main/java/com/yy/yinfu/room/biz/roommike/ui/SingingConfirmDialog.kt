/*
 * A centred dialog that spans the screen width and asks the user to confirm singing. Confirming
 * opens the selected-song list in host mode and then hides this dialog, while cancelling only
 * hides it.
 */
package com.yy.yinfu.room.biz.roommike.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.yy.yinfu.arch.dialog.SimpleDialogFragment
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.ktv.selectedsong.ui.SelectedSongListDialog
import tv.athena.klog.api.KLog

class SingingConfirmDialog : SimpleDialogFragment() {
    private val TAG = "SingingConfirmDialog"

    override fun onGetLayoutResId(): Int = R.layout.fragment_singing_confirm

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Full width with wrap-content height; the window is null-checked, so a dialog without one
        // keeps its default size.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_ok)?.let {
            it.setOnClickListener {
                // The next dialog is requested through this fragment's manager before hide() is
                // called on this one.
                showSelectedSongDialog()
                hide()
            }
        }
        view.findViewById<TextView>(R.id.tv_cancel)?.let {
            it.setOnClickListener {
                hide()
            }
        }
    }

    private fun showSelectedSongDialog() {
        KLog.info(TAG, "showSelectedSongDialog")
        // When the fragment manager is null, no song list opens, but the OK handler still hides
        // this dialog.
        fragmentManager?.let { SelectedSongListDialog.showWithIsHost(context, it) }
    }

    override fun gravity(): Int {
        return Gravity.CENTER
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
