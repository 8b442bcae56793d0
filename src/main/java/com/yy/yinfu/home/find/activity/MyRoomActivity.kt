/*
 * Lists followed rooms from MyRoomViewModel under a pull-to-refresh layout and reacts to each
 * fetchFindData value by matching it against the view model's four outcome constants. The adapter
 * and the view model share one list, viewModel.dataList. The activity therefore changes that list
 * directly and then tells the adapter what changed. The first fetch starts in onCreate, with the
 * loading state shown until an outcome arrives.
 */
package com.yy.yinfu.home.find.activity

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yy.yinfu.arch.viewmodel.BaseVMActivity
import com.yy.yinfu.home.R
import com.yy.yinfu.home.find.adapter.MyRoomAdapter
import com.yy.yinfu.home.find.bean.FindEntity
import com.yy.yinfu.room.api.IRoomNavigatorService
import com.yy.yinfu.uilib.recyclerview.SafeLinearLayoutManager
import com.yy.yinfu.uilib.stateview.StateView
import com.yy.yinfu.uilib.titlebar.CommonTitleBar
import com.yy.yinfu.utils.StringUtils
import tv.athena.core.service.ServiceManager

/**
 * The rooms the user follows, page by page: a tap opens a room, its button unfollows it and takes
 * the row away.
 */
@Route(path = "/MyRoom/MyRoomActivity")
class MyRoomActivity : BaseVMActivity<MyRoomViewModel>() {

    override fun obtainViewModel(): MyRoomViewModel = obtainViewModel(MyRoomViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_room)
        val stateView = findViewById<StateView>(R.id.stateView)
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        findViewById<CommonTitleBar>(R.id.title_bar_common).setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) finish()
        }
        val adapter = MyRoomAdapter(viewModel.dataList)
        adapter.setOnItemChildClickListener { _, view, position ->
            val room = viewModel.dataList[position] as? FindEntity.FollowedroomsBean ?: return@setOnItemChildClickListener
            if (view.id == R.id.tv_right_btn) {
                // The unfollow request is sent and the row is removed at once, without waiting for
                // an answer. The list is changed before notifyItemRemoved so the adapter and the
                // list stay in step.
                viewModel.unFollowRoom(room.roomid)
                viewModel.dataList.removeAt(position)
                adapter.notifyItemRemoved(position)
            } else {
                // Opens the tapped room; if no IRoomNavigatorService is registered, the tap does
                // nothing.
                ServiceManager.getService(IRoomNavigatorService::class.java)?.toRoom(this, StringUtils.safeParseLong(room.roomid))
            }
        }
        findViewById<RecyclerView>(R.id.rcList).apply {
            layoutManager = SafeLinearLayoutManager(context, RecyclerView.VERTICAL, false)
            this.adapter = adapter
        }
        // Pull-down fetches the list again; reaching the end asks for the next page through
        // onFetchLoadMore.
        refreshLayout.setOnRefreshListener { viewModel.onFetchFindData() }
        refreshLayout.setOnLoadMoreListener { viewModel.onFetchLoadMore() }
        viewModel.fetchFindData.observe(this, Observer {
            when (it) {
                viewModel.fetchSucceed -> {
                    // An empty result shows the empty state instead of a blank list.
                    if (viewModel.dataList.isEmpty()) stateView.showEmpty() else stateView.showContent()
                    adapter.notifyDataSetChanged()
                    refreshLayout.finishRefresh(300)
                }
                viewModel.fetchFailed -> {
                    stateView.showRetry()
                    // Ends the refresh after 300 ms and marks it as failed.
                    refreshLayout.finishRefresh(300, false)
                }
                // A failed page load ends loading at once and flags that there is no more data, so
                // the layout stops offering further pages.
                viewModel.fetchMoreError -> refreshLayout.finishLoadMore(0, true, true)
                viewModel.fetchMoreSuccess -> {
                    adapter.notifyDataSetChanged()
                    refreshLayout.finishLoadMore(300)
                }
            }
        })
        stateView.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() = viewModel.onFetchFindData()
        })
        viewModel.onFetchFindData()
        stateView.showLoading()
    }
}
