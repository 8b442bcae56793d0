/*
 * Shows the queue from its arguments as numbered uids, or a notice when the queue is empty. The
 * close button hides it. show opens it through DialogLauncher with the caller's bundle, which
 * holds the uids under PRE_MIKE_UIDS.
 */
package com.yy.yinfu.room.biz.roommike.premike.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.TextView
import com.yy.yinfu.arch.activity.DialogLauncher
import com.yy.yinfu.arch.dialog.BaseDialogFragment
import com.yy.yinfu.arch.dialog.SimpleDialogFragment
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.roommike.vm.MikeSeatLayerViewModel

/**
 * The queue for a seat: the users waiting, in turn.
 */
class PreMikeListDialog : SimpleDialogFragment() {
    override fun onGetLayoutResId(): Int = R.layout.dialog_pre_mike_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a missing key read as an empty queue.
        val uids = arguments?.getLongArray(MikeSeatLayerViewModel.PRE_MIKE_UIDS) ?: LongArray(0)
        view.findViewById<TextView>(R.id.pre_mike_list).text =
            if (uids.isEmpty()) "没有人在排麦" else uids.mapIndexed { i, uid -> "${i + 1}. $uid" }.joinToString("\n")
        view.findViewById<View>(R.id.pre_mike_close).setOnClickListener { hide() }
    }

    companion object {
        fun show(context: Context?, fm: FragmentManager, arg: Bundle): BaseDialogFragment? =
            DialogLauncher.show(context, fm, PreMikeListDialog::class.java, arg)
    }
}
