/*
 * Shows the recently requested songs in a list and lets the user request one again. On view
 * creation it builds the list over the view model's last-songs collection and asks the view model
 * to load that data. It then observes two LiveData streams: a list state that switches between the
 * list and the empty view, and a demand state that turns failures into toasts. Tapping a row goes
 * through demandSong, which checks the song limit and permissions before asking the view model to
 * request the song.
 */
package com.yy.yinfu.room.biz.ktv.vod.ui

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.yy.yinfu.arch.permission.PermissionHelper
import com.yy.yinfu.arch.viewmodel.BaseVMFragment
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.ktv.vod.vm.SongDemandedViewModel
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import com.yy.yinfu.room.ktvservice.SongDemandedState
import com.yy.yinfu.uilib.decoration.LinearDividerDecoration
import com.yy.yinfu.uilib.recyclerview.SafeLinearLayoutManager
import com.yy.yinfu.utils.ToastUtils
import kotlinx.android.synthetic.main.layout_vod_last_song.*
import tv.athena.klog.api.KLog
import tv.athena.util.common.DimensUtils

class LastSongVodFragment : BaseVMFragment<SongDemandedViewModel>() {

    private val tag = "LastSongVodFragment"
    private var adapter: LastSongListAdapter? = null

    override fun obtainViewModule(): SongDemandedViewModel = obtainViewModel(SongDemandedViewModel::class.java)

    override fun getLayoutId() = R.layout.layout_vod_last_song

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initList()

        // Loading starts after initList, so the adapter already exists when the first list state
        // arrives and calls notifyDataSetChanged.
        viewModel.loadLastSongs() // 获取最近点歌数据源
        //更新列表状态
        viewModel.getListState().observe(this, Observer { type ->
            KLog.info(tag, "type $type")
            // State 1 hides the list and shows the empty view, and state 0 shows the list. Any
            // other value is only logged and leaves the views as they are.
            when (type) {
                1 -> {
                    showSongListView(false)
                    adapter?.notifyDataSetChanged()
                }
                0 -> {
                    showSongListView(true)
                    adapter?.notifyDataSetChanged()
                }
            }
        })

        //点歌的状态
        viewModel.getDemandState().observe(this, Observer<SongDemandedState> {
            // Null emissions are skipped. FAILED and DOWNLOADFAILED give the same toast,
            // FAILED_CODE_1001 repeats the song-limit message from demandSong, DONE is only
            // logged, and other states do nothing.
            if (null != it) {
                val state = it.getState()
                if (state == SongDemandedState.State.FAILED
                        || state == SongDemandedState.State.DOWNLOADFAILED) {
                    KLog.info(tag, "demand failed!, songId :${it.getSongId()}")
                    ToastUtils.show("点歌失败")
                } else if (state == SongDemandedState.State.FAILED_CODE_1001) {
                    ToastUtils.show("最多只能点${RoomVodCenter.INSTANCE.getMaxSongSize()}首歌哦~")
                } else if (state == SongDemandedState.State.DONE) {
                    KLog.info(tag, "demand OK!, songId :${it.getSongId()}")
                }
            }
        })
    }

    private fun initList() {
        // The adapter is given the view model's last-songs collection, and each row click passes
        // that row's song id to demandSong.
        adapter = LastSongListAdapter(R.layout.layout_vod_song_list_item,
                viewModel.getLastSongs()) {
            demandSong(it.getSongId())
        }
        song_list.layoutManager = SafeLinearLayoutManager(context, LinearLayout.VERTICAL, false)
        // The rows are split by a light grey divider 0.8dp tall, inset 16 on the left only.
        song_list.addItemDecoration(LinearDividerDecoration(LinearLayout.VERTICAL).apply {
            this.setDividerHeight(DimensUtils.dpToPx(0.8f))
            this.setDividerColor(Color.parseColor("#EBEBEB"))
            this.setMargin(context, 16, 0, 0, 0)
        })
        song_list.adapter = adapter
    }

    private fun demandSong(songId: Long) {
        // The limit is checked before permissions, so when no more songs can be requested the user
        // gets a toast and no permission prompt.
        if (!viewModel.canDemandMore()) {
            ToastUtils.show("最多只能点${RoomVodCenter.INSTANCE.getMaxSongSize()}首歌哦~")
            return
        }
        if (PermissionHelper.hasPermissions(context)) {
            KLog.info(tag,"demandSong id: $songId")
            viewModel.demandSong(songId)
        } else {
            // Without permissions the song is not requested here; only the permission request is
            // started.
            PermissionHelper.requestPermissions(activity, "点歌需要开启您的外部存储读写和录音权限")
        }
    }

    private fun showSongListView(isShow: Boolean) {
        // INVISIBLE keeps the list's space in the layout, while the empty view is removed entirely
        // with GONE when the list shows.
        song_list.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
        last_song_empty.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter's cleanup runs with the view, but the field keeps its value until initList
        // replaces it on a new view.
        adapter?.onDestroy()
    }
}
