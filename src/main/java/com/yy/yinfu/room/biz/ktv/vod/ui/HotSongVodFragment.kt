/*
 * Shows the hot-song list and lets the user request a song from it. On view creation it builds the
 * list, asks the view model to fetch songs, then observes two LiveData streams. The status stream
 * switches between the list and the empty hint. The demand-state stream logs results or shows
 * toasts. The adapter is built on the view model's hot-song list, so each status change only needs
 * notifyDataSetChanged. A row tap goes through demandSong, which checks the song quota and
 * storage/recording permissions before calling the view model.
 */
package com.yy.yinfu.room.biz.ktv.vod.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.LiveData
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.yy.yinfu.arch.permission.PermissionHelper
import com.yy.yinfu.arch.viewmodel.BaseVMFragment
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.ktv.vod.vm.SongDemandedViewModel
import com.yy.yinfu.room.ktvservice.SongDemandedState
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import com.yy.yinfu.uilib.decoration.LinearDividerDecoration
import com.yy.yinfu.uilib.recyclerview.SafeLinearLayoutManager
import com.yy.yinfu.utils.ToastUtils
import tv.athena.util.common.DimensUtils
import tv.athena.klog.api.KLog

class HotSongVodFragment : BaseVMFragment<SongDemandedViewModel>() {

    private val tag = "HotSongVodFragment"

    /**
     * Created in initList and released in onDestroyView. Callers use ?. because it is null before
     * the view exists.
     */
    private var adapter: HotSongListAdapter? = null

    override fun obtainViewModule(): SongDemandedViewModel {
        return obtainViewModel(SongDemandedViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.layout_vod_hot_song

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the observers are registered so the adapter exists when a status arrives.
        // Otherwise adapter?.notifyDataSetChanged would skip the refresh.
        initList()

        // Starting the fetch before observing loses nothing, because a LiveData hands its latest
        // value to an observer once it is active.
        viewModel.fetchHotSongs()

        val listState: LiveData<Int> = viewModel.getHotSongStatus()

        // 1 hides the list and shows the empty hint, 0 shows the list
        listState.observe(this, Observer<Int> {
            // Null or any value other than 0 and 1 leaves the views as they are.
            if (it != null && it == 1) {
                showSongListView(false)
                adapter?.notifyDataSetChanged()
            } else if (it != null && it == 0) {
                showSongListView(true)
                adapter?.notifyDataSetChanged()
            }
        })

        // DONE only logs. FAILED and DOWNLOADFAILED share a generic failure toast,
        // FAILED_CODE_1001 shows a count-limit toast, and every other state is ignored.
        viewModel.getDemandState().observe(this, Observer<SongDemandedState> { state ->
            if (state != null) {
                when (state.state) {
                    SongDemandedState.State.DONE -> {
                        KLog.i(tag, "demand OK!, songId :" + state.songId)
                    }
                    SongDemandedState.State.FAILED, SongDemandedState.State.DOWNLOADFAILED -> {
                        KLog.i(tag, "demand failed!, songId :" + state.songId)
                        ToastUtils.show("点歌失败")
                    }

                    SongDemandedState.State.FAILED_CODE_1001 -> {
                        ToastUtils.show("超过点歌次数")
                    }
                    else -> {
                    }
                }
            }
        })

    }

    private fun initList() {
        adapter = HotSongListAdapter(R.layout.layout_vod_song_list_item,
                viewModel.getHotSongs()) {
            demandSong(it.id)
        }
        requireView().findViewById<RecyclerView>(R.id.hot_song_list)
                .layoutManager = SafeLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val decoration = LinearDividerDecoration(LinearLayoutManager.VERTICAL)
        decoration.setDividerHeight(DimensUtils.dpToPx(0.8f))
        decoration.setDividerColor(Color.parseColor("#EBEBEB"))
        decoration.setMargin(context, 16, 0, 0, 0)
        requireView().findViewById<RecyclerView>(R.id.hot_song_list).addItemDecoration(decoration)

        requireView().findViewById<RecyclerView>(R.id.hot_song_list).adapter = adapter
    }

    private fun demandSong(songId: Long) {

        // The quota check comes first, so no permission prompt appears once the limit is reached.
        // The toast shows the maximum from RoomVodCenter.
        if (!viewModel.canDemandMore()){
            ToastUtils.show("最多只能点"+RoomVodCenter.INSTANCE.getMaxSongSize()+"首歌哦~")
            return
        }
        if (PermissionHelper.hasPermissions(context)) {
            KLog.i(tag, "demandSong id: " + songId)
            viewModel.demandSong(songId)
        } else {
            // When permissions are missing the song is not requested, and the user has to tap
            // again after granting them.
            PermissionHelper.requestPermissions(activity, "点歌需要开启您的外部存储读写和录音权限")
        }
    }


    private fun showSongListView(isShow: Boolean) {
        // INVISIBLE keeps the list's layout space while it is hidden, whereas the empty hint uses
        // GONE and takes no space while the list shows.
        requireView().findViewById<RecyclerView>(R.id.hot_song_list).visibility = if (isShow) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<TextView>(R.id.empty).visibility = if (isShow) View.GONE else View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, and the field still holds the released adapter.
        adapter?.onDestroy()
    }
}
