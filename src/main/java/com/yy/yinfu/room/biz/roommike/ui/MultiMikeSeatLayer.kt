/*
 * Configures the shared mike seat layer as a four-seat zone with the queue entry visible. The
 * queue count comes from the view model's LiveData, and tapping the queue opens the pre-mike list.
 * Tapping an empty seat asks for confirmation before requesting that seat, and only when the user
 * is not already on mike. mDialog holds the dialog this layer currently shows, and each new one
 * hides the previous first.
 */
package com.yy.yinfu.room.biz.roommike.ui

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.ktv.vod.ui.VodMainDialog
import com.yy.yinfu.room.biz.ktv.vod.ui.widget.MikeSeatZone
import com.yy.yinfu.room.biz.roommike.premike.ui.PreMikeListDialog
import com.yy.yinfu.room.biz.roommike.vm.MikeSeatLayerViewModel
import com.yy.yinfu.room.template.TemplateLayer
import com.yy.yinfu.uilib.dialog.type.SweetConfirmAlert
import tv.athena.util.toast.ToastUtil

class MultiMikeSeatLayer : MikeSeatLayer() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registered before super.onViewCreated with the fragment as lifecycle owner; null counts
        // are ignored rather than pushed to the seat zone.
        viewModel.getPaimaiNum().observe(this, Observer {
            it?.let { num ->
                this@MultiMikeSeatLayer.view!!.findViewById<MikeSeatZone>(R.id.seatzone).setPaimaiNum(num)
            }
        })
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MikeSeatZone>(R.id.seatzone).setSeatVisibleCount(4)
        view.findViewById<MikeSeatZone>(R.id.seatzone).setPaimaiVisible(true)
        view.findViewById<MikeSeatZone>(R.id.seatzone).setPaimaiClickRunnable {
            // Without an attached fragment manager the tap does nothing, and the current dialog is
            // left open.
            fragmentManager?.let { fm ->
                mDialog?.hide()
                mDialog = PreMikeListDialog.show(context, fm, viewModel.preMikeListArg())
            }
        }
    }

    /**
     * While the user is already on mike, empty-seat taps are ignored here.
     */
    override fun onNormalEmptyClick(pos: Int) {
        if (!viewModel.isOnMike()) {
            showConfirmDialog(pos)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): TemplateLayer<MikeSeatLayerViewModel> {
            return MultiMikeSeatLayer()
        }
    }

    private fun showConfirmDialog(pos: Int) {

        val dialog = SweetConfirmAlert()
                .title("")
                .content("是否上麦？")
                .cancelText("取消")
                .confirmText("确定")
                .onConfirm {
                    // The callback receives a success flag; success replaces the current dialog
                    // with the song-request dialog opened at index 0, and failure only shows a
                    // toast.
                    viewModel.requestOnMike(pos) { isSucc ->
                        if (isSucc) {
                            mDialog?.hide()
                            mDialog = VodMainDialog.show(context, fragmentManager!!, 0)
                        } else {
                            ToastUtil.showToast("上麦失败")
                        }
                    }
                }

        dialog.show(context as FragmentActivity)

    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }
}
