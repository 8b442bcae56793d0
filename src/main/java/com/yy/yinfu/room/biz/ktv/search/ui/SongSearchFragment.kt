/*
 * Shows the search box and results of SongSearchViewModel, which is shared through the activity so
 * its other fragments see the same search. The button starts a search with the trimmed text.
 * Result events switch between the list and the empty hint, and demand states show toasts. A tap
 * on a song passes its id to demandSong, which checks the song limit and permissions before asking
 * the view model.
 */
package com.yy.yinfu.room.biz.ktv.search.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.yy.yinfu.arch.permission.PermissionHelper
import com.yy.yinfu.arch.viewmodel.BaseVMFragment
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.ktv.search.vm.SongSearchViewModel
import com.yy.yinfu.room.biz.ktv.vod.ui.HotSongListAdapter
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import com.yy.yinfu.room.ktvservice.SongDemandedState
import com.yy.yinfu.uilib.recyclerview.SafeLinearLayoutManager
import com.yy.yinfu.utils.ToastUtils

/** A search box and the songs found, each requested as in the hot list; no song found shows the empty hint. */
class SongSearchFragment : BaseVMFragment<SongSearchViewModel>() {
    private var adapter: HotSongListAdapter? = null

    /**
     * activity!! throws if the fragment is not attached when the view model is first needed.
     */
    override fun obtainViewModule(): SongSearchViewModel = ViewModelProviders.of(activity!!).get(SongSearchViewModel::class.java)

    override fun getLayoutId(): Int = R.layout.fragment_song_search

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.search_song_list)
        // The adapter reads the view model's list directly, so it needs only notifyDataSetChanged
        // after an event.
        adapter = HotSongListAdapter(R.layout.layout_vod_song_list_item, viewModel.mSearchSongItemListData) { demandSong(it.id) }
        list.layoutManager = SafeLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        list.adapter = adapter
        view.findViewById<View>(R.id.search_btn).setOnClickListener {
            viewModel.searchSong(view.findViewById<EditText>(R.id.search_input).text.toString().trim())
        }
        viewModel.searchSongListDataEvent.observe(this, Observer { event ->
            when (event) {
                SongSearchViewModel.EVENT_SUCC, SongSearchViewModel.EVENT_EMPTY -> {
                    // EMPTY uses INVISIBLE, which keeps the list's space, and shows the hint;
                    // FAILED leaves both views as they were.
                    list.visibility = if (event == SongSearchViewModel.EVENT_SUCC) View.VISIBLE else View.INVISIBLE
                    view.findViewById<View>(R.id.search_empty).visibility =
                        if (event == SongSearchViewModel.EVENT_SUCC) View.GONE else View.VISIBLE
                    adapter?.notifyDataSetChanged()
                }
                SongSearchViewModel.EVENT_FAILED -> ToastUtils.show("搜索失败")
            }
        })
        viewModel.getDemandState().observe(this, Observer<SongDemandedState> { state ->
            when (state?.state) {
                SongDemandedState.State.FAILED, SongDemandedState.State.DOWNLOADFAILED -> ToastUtils.show("点歌失败")
                SongDemandedState.State.FAILED_CODE_1001 -> ToastUtils.show("超过点歌次数")
                else -> {
                }
            }
        })
    }

    private fun demandSong(songId: Long) {
        // The limit is checked before permissions. Without permissions they are requested, and
        // this tap demands nothing.
        if (!viewModel.canDemandMore()) {
            ToastUtils.show("最多只能点${RoomVodCenter.INSTANCE.getMaxSongSize()}首歌哦~")
        } else if (PermissionHelper.hasPermissions(context)) {
            viewModel.demandSong(songId)
        } else {
            PermissionHelper.requestPermissions(activity, "点歌需要开启您的外部存储读写和录音权限")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter was built in onViewCreated, so it is released here when the view goes.
        adapter?.onDestroy()
    }

    companion object {
        fun newInstance(): Fragment = SongSearchFragment()
    }
}
