/*
 * Shows the songs picked in a KTV room as a bottom-anchored dialog backed by
 * SelectedSongViewModel. onCreate reads the host flag from the arguments, and onViewCreated builds
 * the list and buttons before starting the view model. It then observes three LiveData values: the
 * load result code drives the empty or list view, the count drives the title, and the autoplay
 * state drives the switch row. An MV status listener refreshes the adapter on each playback
 * change. It is registered in onViewCreated and must be removed in onDestroyView, because it
 * reaches into the adapter.
 */
package com.yy.yinfu.room.biz.ktv.selectedsong.ui

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.yy.yinfu.arch.activity.DialogLauncher
import com.yy.yinfu.arch.dialog.SimpleVMDialogFragment
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.R
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.biz.ktv.selectedsong.vm.SelectedSongViewModel
import com.yy.yinfu.room.biz.ktv.vod.ui.VodMainDialog
import com.yy.yinfu.room.ktvservice.IRoomMvService
import com.yy.yinfu.room.ktvservice.RoomMvCenter
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import com.yy.yinfu.uilib.decoration.LinearDividerDecoration
import com.yy.yinfu.uilib.recyclerview.SafeLinearLayoutManager
import com.yy.yinfu.utils.ToastUtils

import kotlinx.android.synthetic.main.layout_selected_song_list.*

import org.jetbrains.anko.bundleOf

import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.common.DimensUtils

/**
 * The host flag set here decides whether the auto-play row and the queue button appear.
 */
open class SelectedSongListDialog : SimpleVMDialogFragment<SelectedSongViewModel>() {
    private var isHost = false //当前是否为房主

    override fun getAppViewModel(): SelectedSongViewModel {
        return selectedSongViewModel
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.layout_selected_song_list
    }

    private val tag = "SelectedSongListDialog"

    private var adapter: SelectedSongAdapter? = null

    /**
     * Computed on every read rather than held in a field; getAppViewModel and the base class reach
     * the view model through this getter.
     */
    private val selectedSongViewModel: SelectedSongViewModel
        get() = createViewModel(
            SelectedSongViewModel::class.java
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // With no arguments, or no stored flag, the viewer is treated as a non-host.
            isHost = it.getBoolean(PARAMS_ISHOST, false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Stretches the window to full screen width while keeping the content height, so the
        // bottom gravity places it as a sheet.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initList must run before any observer fires, since every update goes through adapter.
        initList()
        initView()
        viewModel.init()
        viewModel.loadSongList()
        // LiveData hands its current value to a newly active observer, so a result posted by
        // loadSongList above still arrives here.
        viewModel.getSongListCode().observe(this, Observer<Int> { code ->
            updateSongListCode(code)
        })
        viewModel.getSongCount().observe(this, Observer<Int> { num ->
            updateTitle(num)
        })
        viewModel.getAnimState().observe(this, Observer<Boolean> { isAmim ->
            updateAnim(isAmim)
        })
        RoomMvCenter.INSTANCE.regMvStateChangeListener(mvStateListener)
    }


    private fun updateTitle(num: Int?) {
        // A null count shows as "已点歌曲(0)".
        val num = num ?: 0
        title?.text = "已点歌曲(${num})"
    }

    private fun updateAnim(isAmim: Boolean?) {
        KLog.info(tag,"isAmim :"+isAmim)
        adapter?.apply {
            // A null state switches autoplay off in the adapter. The row stays visible for the
            // host even then.
            autoPlay = isAmim ?: false
            refresh()
        }
        auto_play_layout?.apply {
            visibility = if (isHost || isAmim == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    private fun initList() {
        // The adapter is given the view model's list itself, so later changes only need refresh().
        // context!! throws if the fragment is no longer attached.
        adapter = SelectedSongAdapter(context!!, viewModel.getSongList(), isHost)
        song_list.setLayoutManager(SafeLinearLayoutManager(context, RecyclerView.VERTICAL, false))
        //设置列表分割线
        val decoration = LinearDividerDecoration(RecyclerView.VERTICAL)
        decoration.setDividerHeight(DimensUtils.dpToPx(0.8f))
        decoration.setDividerColor(Color.parseColor("#EBEBEB"))
        // Only the left side gets a margin, so dividers start 90 units in from the left edge.
        decoration.setMargin(context, 90, 0, 0, 0)
        song_list.addItemDecoration(decoration)
        song_list.adapter = adapter
    }

    protected open fun initView() {
        // Starts in the empty state until the first result code decides otherwise.
        song_list?.visibility = View.GONE
        empty?.visibility = View.VISIBLE
        auto_play_layout?.visibility = if (isHost) {
            View.VISIBLE
        } else {
            View.GONE
        }
        paimai_btn?.setOnClickListener {
            viewModel.playFirstSong()
        }

        close_btn?.setOnClickListener {
            dismissDialog()
        }

        diange_btn?.setOnClickListener {
            // The dialog closes before the capacity check, so when the list is full the toast
            // shows with nothing open.
            dismissDialog()
            //弹出点歌弹窗
            if (viewModel.canAddSong()) {
                VodMainDialog.show(context, fragmentManager!!, 0)
            } else {
                ToastUtils.show("最多只能点${RoomVodCenter.INSTANCE.getMaxSongSize()}首歌哦~")
            }
        }
        auto_play?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Checked maps to mode 0 and unchecked to mode 1.
                viewModel.setAutoPlayMode(0)
            } else {
                viewModel.setAutoPlayMode(1)
            }
        }

        val currentRoom =
            ServiceManager.getService(IRoomApiService::class.java)
        val micCntMode = currentRoom?.currentRoom?.micMode ?: 0
        // This is only the first guess. updateSongListCode replaces it with a stricter rule.
        // Example: a non-host in mode 0 first sees the button, then loses it when the first code
        // arrives.
        paimai_btn?.visibility = if (micCntMode == 2 || isHost) {
            View.GONE
        } else {
            View.VISIBLE
        }

    }


    private fun updateSongListCode(code: Int?) {
        // A null code is treated as 1, so the empty view shows.
        updateSongListView(code ?: 1)
        //开始拍卖按钮
        val currentRoom =
            ServiceManager.getService(IRoomApiService::class.java)
        val micCntMode = currentRoom?.currentRoom?.micMode ?: 0
        // The queue-for-mic button is shown only to a non-host who can still add songs while the
        // mic mode is 1; a missing room service counts as mode 0 and hides it.
        if (!isHost && viewModel.canAddSong() && micCntMode == 1) {
            paimai_btn.visibility = View.VISIBLE
        } else {
            paimai_btn.visibility = View.GONE
        }

        //自动播放
        auto_play.isChecked = viewModel.isAutoPlay()
    }

    private fun updateSongListView(code: Int) {
        KLog.info(tag, "updateSelectedSongList code: $code")
        // 0 shows the list, and 1 shows the empty view. 2 only toasts and leaves the views as they
        // were. Any other code does nothing beyond the log.
        when (code) {
            0 -> {
                song_list?.visibility = View.VISIBLE
                empty?.visibility = View.GONE
                //表示数据拉取成功
                adapter?.refresh()
            }
            1 -> {
                //表示数据为空
                song_list?.visibility = View.GONE
                empty?.visibility = View.VISIBLE
                adapter?.refresh()
            }
            2 -> {
                ToastUtils.show("查询已点歌单失败")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated so that callbacks stop before the adapter
        // is released.
        RoomMvCenter.INSTANCE.unRegMvStateChangeListener(mvStateListener)
        adapter?.release()
    }

    override fun dimBehind(isLand: Boolean): Float {
        return 0.5f
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * Every playback callback ignores its arguments and redraws all rows, so each row's play state
     * follows the MV center.
     */
    private val mvStateListener = object : IRoomMvService.OnMvStatusChangeListener {
        override fun onMvPrepared(uid: Long, songId: Long) {
            adapter?.refresh()
        }

        override fun onMvPaused(uid: Long, songId: Long, flowerNum: Long) {
            adapter?.refresh()
        }

        override fun onMvStarted(uid: Long, songId: Long, sessionId: String) {
            adapter?.refresh()
        }

        override fun onMyMvEnd(uid: Long, songId: Long, flowerNum: Long, recordId: Long) {
            adapter?.refresh()
        }

        override fun onMvIdle(songId: Long) {
            adapter?.refresh()
        }

        override fun onMvStopped(uid: Long, songId: Long) {
            adapter?.refresh()
        }
    }

    companion object {


        const val PARAMS_ISHOST = "PARAMS_ISHOST"


        fun newInstance(isHost: Boolean): SelectedSongListDialog {
            return SelectedSongListDialog().apply {
                // The flag is read back in onCreate under PARAMS_ISHOST.
                arguments = bundleOf(PARAMS_ISHOST to isHost)
            }
        }

        fun showWithIsHost(context: Context?, fragmentManager: FragmentManager): SelectedSongListDialog? {
            val loginService =
                ServiceManager.getService(IUserLoginInfoService::class.java)
            val selfUid: Long = loginService?.uid ?: 0
            val roomService =
                ServiceManager.getService(IRoomApiService::class.java)
            val ownerUid: Long = roomService?.roomOwner ?: 0
            // If both services are missing, both uids fall back to 0 and the viewer counts as
            // host.
            val isHost = selfUid == ownerUid
            // DialogLauncher's result is cast to this type, and a null result passes through as
            // null.
            return DialogLauncher.show(
                context,
                fragmentManager,
                SelectedSongListDialog::class.java,
                bundleOf(PARAMS_ISHOST to isHost)
            ) as SelectedSongListDialog?
        }
    }
}
