/*
 * Binds song rows for a hot-song list, showing each song's demand state as an order button, a
 * download progress bar or an already-ordered label. At bind time it reads the song's current
 * state from RoomVodCenter, styles the row, wires the order button to a confirm dialog and
 * registers a per-song listener that restyles the row when that song's state changes. Listeners
 * live in a map keyed by song id; detaching a row removes its entry, and onDestroy unregisters
 * whatever is left, so the owner must call it when the list goes away.
 */
package com.yy.yinfu.room.biz.ktv.vod.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yy.yinfu.arch.activity.DialogLauncher
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.ktv.vod.ui.widget.DiangeProgressView
import com.yy.yinfu.room.ktvservice.IRoomVodService
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import com.yy.yinfu.room.ktvservice.SongDemandedState
import proto.nano.SongCli.SongSimpleInfo
import tv.athena.klog.api.KLog

open class HotSongListAdapter(
        layoutResId: Int,
        data: List<SongSimpleInfo>,
        private val dianGeRunnable: ((SongSimpleInfo) -> Unit)? = null
) : BaseQuickAdapter<SongSimpleInfo, BaseViewHolder>(layoutResId, data) {
    val TAG = "HotSongListAdapter"

    /**
     * Keyed by song id, so two rows bound to the same id share one slot and only the latest
     * listener stays registered.
     */
    private val listeners = mutableMapOf<Long, IRoomVodService.IDemandedSongListener>()
    override fun convert(helper: BaseViewHolder, item: SongSimpleInfo) {
        // The tag records which song this holder currently shows; the listener and
        // onViewDetachedFromWindow both read it back.
        helper.setTag(R.id.song, item.id)
        helper.setText(R.id.song, item.name)
        helper.setText(R.id.name, "${item.singer}  上传者：${item.uploader}")
        val demandState = RoomVodCenter.INSTANCE.getSongDemandedState(item.id)

        KLog.i(TAG, "convert statues: $demandState")
        updateStyle(helper, demandState)
        helper.getView<View>(R.id.btn_diange).setOnClickListener(DianGeClickListener(item))
        val listener = object : IRoomVodService.IDemandedSongListener {
            override fun onUpdateState(state: SongDemandedState) {
                // Both checks are needed: the update must be for this item, and the holder must
                // not have been rebound to another song since, or a recycled row would show the
                // wrong song's state.
                if (state.songId == item.id && helper.getView<View>(R.id.song).tag == item.id) {
                    updateStyle(helper, state)
                }

            }

        }
        // The map holds one listener per song id, and a later bind of the same song replaces the
        // entry and unregisters the one it replaced.
        listeners.put(item.id, listener)?.let { RoomVodCenter.INSTANCE.unRegDemendedSongListener(item.id, it) }
        KLog.d(TAG, "regDemendedSongListener songId:${item.id}")
        RoomVodCenter.INSTANCE.regDemendedSongListener(item.id, listener)

    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // The cast relies on convert having already set this tag to the Long song id.
        val songId = holder.getView<View>(R.id.song).tag as Long
        KLog.i(TAG, "unRegDemendedSongListener songId: $songId")
        listeners.remove(songId)?.let{
            RoomVodCenter.INSTANCE.unRegDemendedSongListener(songId, it)
        }

    }

    /**
     * A null state, or any state other than DONE, DOWNLOADING or DOWNLOADSUCC, falls back to the
     * normal orderable style.
     */
    private fun updateStyle(holder: BaseViewHolder, state: SongDemandedState?) {
        if (state != null)
            when (state.state) {
                SongDemandedState.State.DONE -> {//本地已存在，可以直接点歌了
                    doneStyle(holder)

                }
                // DOWNLOADSUCC still shows the progress layout; it is hidden once the reported
                // progress reaches 100 percent.
                SongDemandedState.State.DOWNLOADING, SongDemandedState.State.DOWNLOADSUCC -> {
                    downloadingStyle(holder, state.progress)

                }
                else -> {
                    normalStyle(holder)
                }
            }
        else {
            normalStyle(holder)
        }
    }

    private fun downloadingStyle(holder: BaseViewHolder, progress: Float) {
        holder.setVisible(R.id.progress_layout, true)
        // While downloading, the button is both hidden and disabled, so a tap cannot start a
        // second order.
        holder.setVisible(R.id.btn_diange, false)
        //点歌按钮不可点击
        holder.getView<View>(R.id.btn_diange).isEnabled = false
        updateDownloadProgress(holder, progress)


    }

    private fun normalStyle(holder: BaseViewHolder) {
        holder.setVisible(R.id.progress_layout, false)
        holder.setVisible(R.id.btn_diange, true)
        holder.setText(R.id.btn_diange, "点歌")
        holder.setBackgroundColor(R.id.btn_diange, Color.parseColor("#666666"))
        //点歌按钮可点击
        holder.getView<View>(R.id.btn_diange).isEnabled = true
        // Resets the progress view to zero so a recycled row does not keep another song's
        // progress.
        updateDownloadProgress(holder, 0.toFloat())
    }

    private fun updateDownloadProgress(holder: BaseViewHolder, progress: Float) {
        // Progress is a fraction: 0.375 gives 37 because toLong truncates, and 1.0 gives 100,
        // which makes the callback below hide the progress layout.
        val percent: Long = (progress * 100).toLong()
        holder.getView<DiangeProgressView>(R.id.progress).apply {
            setRange(100, 50)
            setProgress(percent) {
                if (percent >= 100) {
                    holder.setVisible(R.id.progress_layout, false)
                }
            }
        }
    }

    private fun doneStyle(holder: BaseViewHolder) {
        holder.setVisible(R.id.progress_layout, false)
        holder.setVisible(R.id.btn_diange, true)
        holder.setText(R.id.btn_diange, "已点")
        holder.getView<View>(R.id.btn_diange).isEnabled = false
        holder.setBackgroundColor(R.id.btn_diange, Color.parseColor("#FE5823"))

    }

    /**
     * Unregisters every listener still held, then empties the map so a second call does nothing.
     */
    fun onDestroy() {
        listeners.forEach {
            RoomVodCenter.INSTANCE.unRegDemendedSongListener(it.key, it.value)
        }
        listeners.clear()
    }

    private inner class DianGeClickListener(val info: SongSimpleInfo) : View.OnClickListener {
        override fun onClick(view: View) {
            // The cast requires the adapter's context to be a FragmentActivity; if show returns
            // null, no confirm handler is set.
            val dialog = DialogLauncher.show(mContext, (mContext as FragmentActivity).supportFragmentManager, DianGeConfirmDialog::class.java, Bundle().apply {
                putString(DianGeConfirmDialog.PARAMS_NAME, info.name)
                putString(DianGeConfirmDialog.PARAMS_SINGER, info.singer)
            })
            // The callback runs only when the user confirms, and with no dianGeRunnable passed in,
            // confirming just logs.
            dialog?.setOnConfirmListener {
                KLog.i(TAG, "dianGe gongId:${info.id}")
                dianGeRunnable?.invoke(info)
            }
        }
    }
}
