/*
 * Sets up the home tab over HomeFragmentViewModel, which owns the data and the fetches. The
 * fragment wires the refresh layout's pull and load-more gestures to the view model and redraws
 * whenever its LiveData values change. Both observers are registered before the first fetch at the
 * end of onViewCreated, so that fetch's result is drawn. The adapter is built over
 * viewModel.singList, and a tap looks its item up in that list by position.
 */
package com.yy.yinfu.home.home.fragment.main

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yy.yinfu.arch.viewmodel.BaseVMFragment
import com.yy.yinfu.home.R
import com.yy.yinfu.home.home.bean.SingListItem
import com.yy.yinfu.uilib.recyclerview.SafeLinearLayoutManager

/**
 * The home tab: the banners and the sing list of rooms; pulling down refreshes, the end loads more,
 * a room opens on a tap.
 */
class HomeFragment : BaseVMFragment<HomeFragmentViewModel>() {

    override fun obtainViewModule(): HomeFragmentViewModel = obtainViewModel(HomeFragmentViewModel::class.java)

    override fun getLayoutId() = R.layout.fragment_home

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.home_refresh)
        val adapter = HomeAdapter(viewModel.singList)
        adapter.setOnItemClickListener { _, _, position ->
            val item = viewModel.singList[position]
            viewModel.onJumpRoomActivity(item.roomid, item.roomMode ?: "")
        }
        view.findViewById<RecyclerView>(R.id.home_list).apply {
            layoutManager = SafeLinearLayoutManager(context, RecyclerView.VERTICAL, false)
            this.adapter = adapter
        }
        refresh.setOnRefreshListener { viewModel.onFetchHomeData(true) }
        refresh.setOnLoadMoreListener { viewModel.onLoadMoreRecommendData() }
        viewModel.fetchHomeData.observe(this, Observer {
            showBanners(view.findViewById(R.id.ly_banners))
            adapter.notifyDataSetChanged()
            // Only the two refresh outcomes close the pull-down spinner, after 300 ms, marked as a
            // success or a failure. Any other value just redraws the banners and the rows.
            if (it == viewModel.refreshSucceed || it == viewModel.refreshFailed) {
                refresh.finishRefresh(300, it == viewModel.refreshSucceed)
            }
        })
        viewModel.loadMoreRecommendData.observe(this, Observer {
            when (it) {
                viewModel.fetchSucceed -> {
                    adapter.notifyDataSetChanged()
                    refresh.finishLoadMore(300)
                }
                // With no more data, load-more ends at once as a success and flags the end, so the
                // footer stops asking. Any other value ends it as a failure.
                viewModel.fetchNoMore -> refresh.finishLoadMore(0, true, true)
                else -> refresh.finishLoadMore(0, false, false)
            }
        })
        // The first load passes false, where the pull-down passes true.
        viewModel.onFetchHomeData(false)
    }

    private fun showBanners(banners: LinearLayout) {
        // The strip is cleared first, so each fetch replaces the banners instead of adding to
        // them. With no homeData or bannerList, the strip stays empty.
        banners.removeAllViews()
        viewModel.homeData?.bannerList?.forEachIndexed { position, _ ->
            banners.addView(TextView(context).apply {
                id = R.id.home_banner
                text = "活动 ${position + 1}"
                setPadding(24, 24, 24, 24)
                // Labels count from 1, but the click passes the zero-based position, e.g. "活动 2"
                // reports 1.
                setOnClickListener { viewModel.onClickHomeBanner(position) }
            })
        }
    }

    private class HomeAdapter(data: List<SingListItem>) : BaseQuickAdapter<SingListItem, BaseViewHolder>(R.layout.item_user, data) {
        override fun convert(helper: BaseViewHolder, item: SingListItem) {
            // Only roomMode "2" shows the first label; any other value, null included, shows the
            // second.
            helper.setText(R.id.tv_name, item.title).setText(R.id.tv_right_btn, if (item.roomMode == "2") "多人" else "独唱")
        }
    }
}
