/*
 * An image button that toggles the current user's microphone in a room. A click asks muteMike for
 * the opposite of isForbid. Only when muteMike runs its callback does the button flip isForbid,
 * switch the scaffold core's mic and swap the icon. The room owner flips at once. A seated
 * non-owner first has the seat status changed through RoomMikeCenter. Pending requests are held in
 * compositeDisposable and cleared on detach.
 */
package com.yy.yinfu.room.bottombuttonbar

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.yy.yinfu.livescaffold.api.IScaffoldService
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.R
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.ktvservice.RoomMikeCenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.common.DimensUtils

internal class MicButton(context: Context) : ImageView(context), BottomButtonBarBehavior {
    /**
     * True once the callback has switched the mic off; it starts false to match the initial icon
     * set in init.
     */
    private var isForbid: Boolean = false

    private var marginBottom: Int = DimensUtils.dpToPx(12f)
    private var marginRight: Int = DimensUtils.dpToPx(144f)

    private val compositeDisposable = CompositeDisposable()

    init {
        setImageDrawable(context.resources.getDrawable(R.drawable.mic_buttom_bottom))
        setOnClickListener {

            KLog.info("MicButton", "isForbid = ${isForbid}")

            muteMike(!isForbid) {
                isForbid = !isForbid
                if (isForbid) {
                    ServiceManager.instance.getService(IScaffoldService::class.java)?.core?.enableMic(false)
                    setImageDrawable(context.resources.getDrawable(R.drawable.toolbar_ic_mic_forbid))
                } else {

                    ServiceManager.instance.getService(IScaffoldService::class.java)?.core?.enableMic(true)
                    setImageDrawable(context.resources.getDrawable(R.drawable.mic_buttom_bottom))
                }
            }
        }
    }

    /**
     * Runs block only when the target state is reached or already holds. It returns without
     * calling block when the user is not seated, has uid 0, or has no seat.
     */
    private fun muteMike(forbid: Boolean, block: () -> Unit) {
        val ownerUid = ServiceManager.instance.getService(IRoomApiService::class.java)?.roomOwner ?: 0L
        val uid = ServiceManager.instance.getService(IUserLoginInfoService::class.java)?.uid ?: 0L
        // Requiring a nonzero uid stops two missing services (both giving 0) from counting as the
        // owner.
        if (ownerUid == uid && uid != 0L) {
            block()
            return
        }

        if (!RoomMikeCenter.INSTANCE.isInSeat()) {
            return
        }
        val hostUid = ServiceManager.instance.getService(IUserLoginInfoService::class.java)?.uid ?: 0L
        if (hostUid == 0L) {
            KLog.info("MicButton", "null uid!")
            return
        }
        val seat = RoomMikeCenter.INSTANCE.findSeatByUid(hostUid) ?: return

        // Skip the request when the seat already has the target status, and let the button follow
        // it. The code writes 4 when forbidding and 0 when allowing.
        if (forbid && seat.data.stat == 4) return block()
        if (!forbid && seat.data.stat == 0) return block()

        // Sends the new status together with the current one. Only a result of 0 runs block; a
        // nonzero result or an error, which ErrorConsumer logs, leaves the button and mic
        // unchanged.
        compositeDisposable.add(RoomMikeCenter.INSTANCE.changeSeatStatus(
                hostUid, seat.data.pos, if (forbid) 4 else 0, seat.data.stat)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.result == 0) {
                        block()
                    }
                }, ErrorConsumer.instance))
    }


    fun bottomLayoutParams(): RelativeLayout.LayoutParams {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.bottomMargin = marginBottom
        params.rightMargin = marginRight
        return params
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing disposes pending seat requests, so block cannot touch the view after detach,
        // while the container can still accept new requests if the view is reattached.
        compositeDisposable.clear()
    }

    companion object {
        const val TAG = "MicButton"
    }
}
