/*
 * Configures the shared mike seat layer as a single seat with the queue entry hidden. Tapping the
 * empty seat, whatever the user's mike state, replaces any open dialog with the singing
 * confirmation dialog.
 */
package com.yy.yinfu.room.biz.roommike.ui

import android.os.Bundle
import android.view.View
import com.yy.yinfu.arch.activity.DialogLauncher
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.ktv.vod.ui.widget.MikeSeatZone
import com.yy.yinfu.room.biz.roommike.vm.MikeSeatLayerViewModel
import com.yy.yinfu.room.template.TemplateLayer
import tv.athena.klog.api.KLog

class SingleMikeSeatLayer : MikeSeatLayer() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MikeSeatZone>(R.id.seatzone).setSeatVisibleCount(1)
        view.findViewById<MikeSeatZone>(R.id.seatzone).setPaimaiVisible(false)
    }

    /**
     * Unlike the multi-seat layer, pos is ignored and there is no on-mike check.
     */
    override fun onNormalEmptyClick(pos: Int) {
        showSingingConfirmDialog()
    }
    private val TAG = "SingleMikeSeatLayer"

    private fun showSingingConfirmDialog() {
        KLog.info(TAG ,"showSingingConfirmDialog")
        mDialog?.hide()
        // The previous dialog is hidden first; without a fragment manager mDialog becomes null and
        // nothing new is shown.
        mDialog = fragmentManager?.let { DialogLauncher.show(context, it, SingingConfirmDialog::class.java) }
    }

    companion object {
        @JvmStatic
        fun newInstance(): TemplateLayer<MikeSeatLayerViewModel> {
            return SingleMikeSeatLayer()
        }
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }
}
