/*
 * Binds rows of previously played songs to a list, showing each song's name, singer and uploader
 * plus a button whose look follows the song's demand state from RoomVodCenter. Each bind reads the
 * current state, applies it, wires the button to a confirm dialog that passes the item to the
 * optional callback, and registers a per-song state listener kept in a map keyed by songId. A
 * listener is unregistered when its row's view detaches or when onDestroy runs, while
 * onDetachedFromRecyclerView only empties the map. The songId stored as the song view's tag ties a
 * recycled row to the listener allowed to repaint it.
 */
package com.yy.yinfu.room.biz.ktv.vod.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yy.yinfu.arch.activity.DialogLauncher
import com.yy.yinfu.arch.roomdb.bean.LastSongItemEntry
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.ktv.vod.ui.widget.DiangeProgressView
import com.yy.yinfu.room.ktvservice.IRoomVodService
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import com.yy.yinfu.room.ktvservice.SongDemandedState
import tv.athena.klog.api.KLog

/**
 * The callback gets the row's item only after the user confirms the dialog; when it is null,
 * confirming does nothing.
 */
class LastSongListAdapter(
    layoutResId: Int,
    data: List<LastSongItemEntry>?,
    private val dianGeRunnable: ((LastSongItemEntry) -> Unit)? = null
) :

    BaseQuickAdapter<LastSongItemEntry, BaseViewHolder>(layoutResId, data) {

    val TAG = "LastSongListAdapter"

    private val listeners = mutableMapOf<Long, IRoomVodService.IDemandedSongListener>()

    override fun convert(helper: BaseViewHolder, item: LastSongItemEntry) {
        // The tag is written before any listener is registered so that listener checks and the
        // detach lookup both see the songId this holder now shows.
        helper.setTag(R.id.song, item.songId)
        helper.setText(R.id.song, item.songName)
        helper.setText(R.id.name, "${item.singer}  上传者：${item.uploader}")

        val demandState =
            RoomVodCenter.INSTANCE.getSongDemandedState(item.songId)
        KLog.info(TAG, "convert statues: $demandState")
        applyState(helper, demandState)
        helper.getView<View>(R.id.btn_diange).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(DianGeConfirmDialog.PARAMS_NAME, item.songName)
            bundle.putString(DianGeConfirmDialog.PARAMS_SINGER, item.singer)
            // The adapter's context is cast to FragmentActivity to reach its fragment manager, so
            // the adapter must be created with an activity of that type or the click throws.
            DialogLauncher.show(
                mContext,
                (mContext as FragmentActivity).supportFragmentManager,
                DianGeConfirmDialog::class.java,
                bundle
            )?.setOnConfirmListener {
                dianGeRunnable?.invoke(item)
                //此处不改变当前view状态，只改变点歌按钮更新了状态
            }
        }
        // Both checks are needed: a recycled holder rebound to another song still has the old
        // listener until it is replaced, and the tag test stops that listener from repainting the
        // new row.
        val listener = IRoomVodService.IDemandedSongListener { state ->
            if (state.songId == item.songId && helper.getView<View>(R.id.song).tag == item.songId) {
                applyState(helper, state)
            }
        }
        // Only one listener is kept per songId, and a later bind of the same song replaces the map
        // entry and unregisters the one it replaced.
        listeners.put(item.songId, listener)?.let { RoomVodCenter.INSTANCE.unRegDemendedSongListener(item.songId, it) }
        RoomVodCenter.INSTANCE.regDemendedSongListener(item.songId, listener)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        //注销监听
        val songId = holder.getView<View>(R.id.song).tag as Long
        KLog.info(TAG, "unRegDemendedSongListener songId: $songId")
        listeners.remove(songId)?.let {
            RoomVodCenter.INSTANCE.unRegDemendedSongListener(songId, it)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        KLog.info(TAG, "onDetachedFromRecyclerView")
        listeners.clear()
    }

    private fun applyState(helper: BaseViewHolder, state: SongDemandedState?) {
        if (state != null) {
            // DOWNLOADING and DOWNLOADSUCC both show the progress bar; any other state, or no
            // state at all, shows the clickable button.
            when (state.state) {
                SongDemandedState.State.DONE -> {
                    showDone(helper)
                }
                SongDemandedState.State.DOWNLOADING, SongDemandedState.State.DOWNLOADSUCC -> {
                    showDownloading(helper, state.progress)
                }
                else -> {
                    showNormal(helper)
                }
            }
        } else {
            showNormal(helper)
        }
    }

    private fun showDownloading(helper: BaseViewHolder, progress: Float) {
        helper.setVisible(R.id.progress_layout, true)
        helper.setVisible(R.id.btn_diange, false)
        // The button is disabled as well as hidden so it cannot take clicks during a download.
        helper.getView<View>(R.id.btn_diange).isEnabled = false
        updateProgress(helper, progress)
    }

    private fun showNormal(helper: BaseViewHolder) {
        helper.setVisible(R.id.progress_layout, false)
        helper.setVisible(R.id.btn_diange, true)
        helper.setText(R.id.btn_diange, "点歌")
        helper.setBackgroundColor(R.id.btn_diange, Color.parseColor("#666666"))
        helper.getView<View>(R.id.btn_diange).isEnabled = true
        // Resetting progress to zero keeps a recycled row from showing a previous song's value
        // when it later downloads.
        updateProgress(helper, 0f)
    }

    private fun updateProgress(helper: BaseViewHolder, progress: Float) {
        // A progress of 0.375 becomes 37.5 and then 37, because toLong truncates.
        val target = (progress * 100L).toLong()
        helper.getView<DiangeProgressView>(R.id.progress).apply {
            setRange(100L, 50L)
            setProgress(target) {
                KLog.info(TAG, "progress animation end: $target")
            }
        }
    }

    private fun showDone(helper: BaseViewHolder) {
        helper.setVisible(R.id.progress_layout, false)
        helper.setVisible(R.id.btn_diange, true)
        helper.setText(R.id.btn_diange, "已点")
        helper.getView<View>(R.id.btn_diange).isEnabled = false
        helper.setBackgroundColor(R.id.btn_diange, Color.parseColor("#FE5823"))
    }

    /**
     * The owner calls this when tearing down the list, so RoomVodCenter drops every listener still
     * held in the map.
     */
    fun onDestroy() {
        //注销所有监听
        listeners.forEach {
            RoomVodCenter.INSTANCE.unRegDemendedSongListener(it.key, it.value)
        }
        listeners.clear()
    }

}
