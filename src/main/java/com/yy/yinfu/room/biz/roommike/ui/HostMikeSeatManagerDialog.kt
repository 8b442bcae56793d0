/*
 * Offers a single toggle for one seat. The button's label is lock or unlock, chosen from the view
 * model's current lock state for that seat. Pressing it asks the model to toggle the seat and
 * hides the dialog. The seat index travels in the arguments under POS, which show sets.
 */
package com.yy.yinfu.room.biz.roommike.ui

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.TextView
import com.yy.yinfu.arch.activity.DialogLauncher
import com.yy.yinfu.arch.dialog.BaseDialogFragment
import com.yy.yinfu.arch.dialog.SimpleDialogFragment
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.roommike.vm.HostMikeSeatMgrViewModel

/**
 * The room owner's menu for an empty seat: lock it, or unlock a locked one.
 */
class HostMikeSeatManagerDialog : SimpleDialogFragment() {
    // the room screen's: its request outlives this dialog
    private val viewModel by lazy { ViewModelProviders.of(activity!!).get(HostMikeSeatMgrViewModel::class.java).apply { bindContext(context) } }

    override fun onGetLayoutResId(): Int = R.layout.dialog_host_mike_seat

    /**
     * The view model is first built here, which needs the dialog attached to an activity, and it
     * gets this dialog's context.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to seat 0.
        val pos = arguments?.getInt(POS) ?: 0
        view.findViewById<TextView>(R.id.seat_lock).apply {
            // The label is read once, when the view is built. A later change of lock state does
            // not update it.
            text = if (viewModel.isCurLockStat(pos)) "解锁麦位" else "锁定麦位"
            setOnClickListener {
                // The model is asked to toggle before the dialog hides.
                viewModel.doLockOrUnlockSeat(pos)
                hide()
            }
        }
        view.findViewById<View>(R.id.seat_cancel).setOnClickListener { hide() }
    }

    companion object {
        private const val POS = "pos"

        fun show(context: Context, fm: FragmentManager, pos: Int): BaseDialogFragment? =
            DialogLauncher.show(context, fm, HostMikeSeatManagerDialog::class.java, Bundle().apply { putInt(POS, pos) })
    }
}
