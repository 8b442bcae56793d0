/*
 * Runs a feed screen whose list, loading view and pull-to-refresh header all follow
 * FindFragmentViewModel: the view model fills dataList and posts string states to loadState, and
 * the observer here redraws the list and closes the header or footer. Taps on list rows, pager
 * cells and cards go to follow, toUser or toRoom, which call view-model methods or app services.
 * The list is not changed when a follow is tapped; the rows change later, when a FollowEvent or
 * UnFollowEvent arrives and onFollow or onUnFollow writes the new status into the matching beans.
 * Tab selection and a network reconnect start an automatic refresh. The message icon in the title
 * bar shows a red dot when a flag is set in MMKV.
 */
package com.yy.yinfu.home.home.fragment.main

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.mmkv.MMKV
import com.yy.yinfu.arch.viewmodel.BaseVMEventFragment
import com.yy.yinfu.crossplatform.api.ICrossPlatformPassagewayService
import com.yy.yinfu.home.R
import com.yy.yinfu.home.api.event.SelectTabEvent
import com.yy.yinfu.home.assistant.model.Assistant_Msg
import com.yy.yinfu.home.assistant.model.ListCellAssistant
import com.yy.yinfu.home.find.adapter.FindAdapter
import com.yy.yinfu.home.find.api.SingingTogether
import com.yy.yinfu.home.find.bean.FindEntity
import com.yy.yinfu.home.find.bean.RecommendTeacherEntity
import com.yy.yinfu.home.template.card.CardCell
import com.yy.yinfu.home.template.viewPagerCell.ViewPagerCell
import com.yy.yinfu.room.api.IRoomNavigatorService
import com.yy.yinfu.uilib.recyclerview.SafeLinearLayoutManager
import com.yy.yinfu.uilib.stateview.StateView
import com.yy.yinfu.uilib.titlebar.CommonTitleBar
import com.yy.yinfu.usercenter.api.event.FollowEvent
import com.yy.yinfu.usercenter.api.event.UnFollowEvent
import com.yy.yinfu.utils.StringUtils
import com.yy.yinfu.utils.ToastUtils
import com.yy.yinfu.utils.network.NETWORK_STATE_CONNECTED
import com.yy.yinfu.utils.network.NetworkStateEvent
import kotlinx.android.synthetic.main.fragment_find.*
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

class FindFragment : BaseVMEventFragment<FindFragmentViewModel>() {
    /**
     * Null if the activity was missing when initView ran, so every use goes through a safe call.
     */
    var mAdapter: FindAdapter? = null

    override fun obtainViewModule(): FindFragmentViewModel = obtainViewModel(FindFragmentViewModel::class.java)

    override fun getLayoutId(): Int = R.layout.fragment_find

    /**
     * initView builds the adapter before initData starts the first refresh, so the first success
     * redraws a list that is already attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initTitleBar()
        initRefresh()
    }

    /**
     * The hint can change before the view exists, which is why showMsgIcon uses a safe call on the
     * title bar.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            showMsgIcon()
        }
        KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this), "setUserVisibleHint " + userVisibleHint)
    }

    /**
     * Reads the red-dot flag again, since it may have changed while the screen was away.
     */
    override fun onResume() {
        super.onResume()
        showMsgIcon()
    }

    private fun initData() {
        // States are matched against the view model's string constants, and a state that matches
        // none of them is ignored.
        viewModel.loadState.observe(this, Observer<String> { state ->

            if (state.equals(viewModel.refreshSuccess)) {//下拉刷新--成功回调该回调
                // The adapter was built on viewModel.dataList, so once a refresh succeeds a full
                // redraw is enough; the header closes after a 300 ms delay and pull-to-refresh is
                // turned on.
                find_stateView.showContent()
                refreshLayout.isEnabled = true
                mAdapter?.notifyDataSetChanged()
                refreshLayout.finishRefresh(300)
            } else if (state.equals(viewModel.refreshFail)) {//下拉刷新--失败回调该回调
                // On failure the retry view replaces the list and pull-to-refresh is turned off,
                // so the only way to reload is the retry button; finishRefresh(300, false) marks
                // the refresh as failed.
                find_stateView.showRetry()
                refreshLayout.isEnabled = false
                refreshLayout.finishRefresh(300, false)
                Toast.makeText(context, "刷新失败，请稍后再试", Toast.LENGTH_SHORT).show()
            } else if (state.equals(viewModel.loadMoreEnd)) {//上拉加载更多--已经是最后一页
                // Closes the footer with no delay, as a success, with no more data, so later pulls
                // do not call loadMore.
                refreshLayout.finishLoadMore(0, true, true)
            } else if (state.equals(viewModel.loadMoreSuccess)) {//上拉加载更多--成功回调该回到
                refreshLayout.finishLoadMore(300)
                mAdapter?.notifyDataSetChanged()
            }
        })

        // A retry runs the same full refresh as the first load.
        find_stateView.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {//重新加载
                viewModel.refreshData()
            }
        })

        // The first load happens on every view creation, and the loading view stays until a
        // loadState value arrives.
        viewModel.refreshData()//初始化进入--刷新数据
        find_stateView.showLoading()
    }

    private fun initView() {
        /**
         * RecyclerView 设置
         */
        mAdapter = activity?.let { FindAdapter(it, viewModel.dataList!!) }
        // The adapter position is used directly as an index into viewModel.dataList; a tap on the
        // row opens the user page and a tap on the right button goes to follow.
        mAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(baseQuickAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, adapterPosition: Int) {
                val item = viewModel.dataList[adapterPosition]
                when {
                    view.id == R.id.root_view -> {
                        toUser(item)
                        KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this@FindFragment), "[lihua][列表页点击条目] adapterPosition = $adapterPosition item = $item")
                    }
                    view.id == R.id.tv_right_btn -> {
                        follow(item)
                        KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this@FindFragment), "[lihua][列表页点击关注] adapterPosition = $adapterPosition item = $item")
                    }
                }
            }
        })
        // In a pager row, clickItemIndex picks the entry inside the ViewPagerCell's items; taps on
        // rows of any other type do nothing but log.
        mAdapter?.setOnPageItemClick({ view, adapterPosition, clickItemIndex ->
            val item = viewModel.dataList[adapterPosition]
            if (view.id == R.id.root_view) {
                if (item is ViewPagerCell) {
                    toUser(item.items?.get(clickItemIndex))
                    KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this@FindFragment), "[lihua][分页页点击条目] adapterPosition = $adapterPosition item = $item clickItemIndex = $clickItemIndex")
                }
            } else if (view.id == R.id.tv_right_btn) {
                if (item is ViewPagerCell) {
                    follow(item.items?.get(clickItemIndex))
                    KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this@FindFragment), "[lihua][分页页点击关注] adapterPosition = $adapterPosition item = $item clickItemIndex = $clickItemIndex")
                }
                KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this@FindFragment), "[lihua][分页页被点击] adapterPosition = $adapterPosition item = $item clickItemIndex = $clickItemIndex")
            }
        })
        // Only a tap on the root view of a CardCell opens a room, using the card at
        // clickItemIndex.
        mAdapter?.setOnCardItemClick { view, adapterPosition, clickItemIndex ->
            if (view.id == R.id.root_view) {
                val item = viewModel.dataList[adapterPosition]
                if (item is CardCell) {
                    toRoom(item.cardItems?.get(clickItemIndex))
                    KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this@FindFragment), "[lihua][卡片页点击条目] adapterPosition = $adapterPosition item = $item clickItemIndex = $clickItemIndex")
                }
                KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this@FindFragment), "[lihua][卡片页被点击] adapterPosition = $adapterPosition item = $item clickItemIndex = $clickItemIndex")
            }
        }
        // Lays the list out vertically and does not reverse it.
        rcList.let {
            it.layoutManager = SafeLinearLayoutManager(context, RecyclerView.VERTICAL, false)
            it.adapter = mAdapter
        }
    }

    private fun initTitleBar() {
        // Sets a listener that does nothing for title-bar clicks.
        title_bar_common_find.setListener(CommonTitleBar.TitleBarListener { _, _, _ -> })
    }

    /**
     * Pull-to-refresh starts off and is turned on by the first refreshSuccess state. The header
     * snaps back in 300 ms, over-scroll bounce and drag are off, and the header can be pulled to
     * 1.5 times its height.
     */
    private fun initRefresh() {
        /**
         * 刷新控件设置
         */
        refreshLayout.isEnabled = false
        refreshLayout.setReboundDuration(300)
        refreshLayout.setEnableOverScrollBounce(false)
        refreshLayout.setEnableOverScrollDrag(false)
        refreshLayout.setHeaderMaxDragRate(1.5f)
        // The refresh listener drives pull-down refresh and the load-more listener drives load-more.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                viewModel.refreshData()
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                viewModel.loadMore()
            }
        })
    }

    /**
     * The four bean types are handled the same way, by their followed string: "0" calls follow,
     * "1" calls unFollow and "2" starts SingingTogether with the uid and nickname. Any other value
     * or type only logs. With "0" or "1", a null uid throws at the !!.
     */
    fun follow(item: MultiItemEntity?) {
        // Returns at once when isActionAllowed() is false; the same gate is used in toRoom and
        // toUser.
        if (!isActionAllowed()) return
        when (item) {
            is FindEntity.FollowedusersBean -> {
                when (item.followed) {
                    "0" -> {//未关注 调用关注接口
                        viewModel.follow(item.uid!!)
                    }
                    "1" -> {//已经关注 调用取消关注接口
                        viewModel.unFollow(item.uid!!)
                    }
                    "2" -> {
                        SingingTogether.singing(item.uid, item.nickname)
                    }
                }
                KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this), "[lihua][我的歌友关注] item = $item")
            }
            is FindEntity.RecomteachersBean -> {
                when (item.followed) {
                    "0" -> {//未关注 调用关注接口
                        viewModel.follow(item.uid!!)
                    }
                    "1" -> {//已经关注 调用取消关注接口
                        viewModel.unFollow(item.uid!!)
                    }
                    "2" -> {
                        SingingTogether.singing(item.uid, item.nickname)
                    }
                }
                KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this), "[lihua][推荐老师关注] item = $item")
            }
            is FindEntity.RecomusersBean -> {
                when (item.followed) {
                    "0" -> {//未关注 调用关注接口
                        viewModel.follow(item.uid!!)
                    }
                    "1" -> {//已经关注 调用取消关注接口
                        viewModel.unFollow(item.uid!!)
                    }
                    "2" -> {
                        SingingTogether.singing(item.uid, item.nickname)
                    }
                }
                KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this), "[lihua][推荐歌友关注] item = $item")
            }
            is RecommendTeacherEntity.RecordsBean -> {
                when (item.followed) {
                    "0" -> {//未关注 调用关注接口
                        viewModel.follow(item.uid!!)
                    }
                    "1" -> {//已经关注 调用取消关注接口
                        viewModel.unFollow(item.uid!!)
                    }
                    "2" -> {
                        SingingTogether.singing(item.uid, item.nickname)
                    }
                }
                KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this), "[lihua][上拉加载的推荐老师关注] item = $item")
            }
        }
    }

    /**
     * Only FollowedroomsBean opens a room; roomid is a string parsed with StringUtils.safeParseLong.
     * Without a context or the navigator service nothing happens.
     */
    fun toRoom(item: MultiItemEntity?) {
        if (!isActionAllowed()) return
        val context = context ?: return
        if (item is FindEntity.FollowedroomsBean) {
            ServiceManager.instance.getService(IRoomNavigatorService::class.java)?.toRoom(context, StringUtils.safeParseLong(item.roomid))
        }
    }

    /**
     * Builds {"uid": <long>} for the four bean types and opens the Flutter "personPage" route with
     * it. For example, uid "123" gives {"uid":123}. A null or unmatched item sends "{}".
     */
    fun toUser(item: MultiItemEntity?) {
        if (!isActionAllowed()) return
        val json = JSONObject()
        when (item) {
            is FindEntity.FollowedusersBean -> {
                json.put("uid", StringUtils.safeParseLong(item.uid))
            }
            is FindEntity.RecomteachersBean -> {
                json.put("uid", StringUtils.safeParseLong(item.uid))
            }
            is FindEntity.RecomusersBean -> {
                json.put("uid", StringUtils.safeParseLong(item.uid))
            }
            is RecommendTeacherEntity.RecordsBean -> {
                json.put("uid", StringUtils.safeParseLong(item.uid))
            }
        }
        ServiceManager.instance.getService(ICrossPlatformPassagewayService::class.java)?.toFlutterActivity(null, null, "personPage", json.toString())
    }


    /**
     * 关注
     */
    @MessageBinding
    fun onFollow(msg: FollowEvent) {
        KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this), "[lihua][歌友Tab收到关注] " + msg.toString())
        // A code of 0 means the follow succeeded; any other code only shows a toast and leaves the
        // list alone.
        if (msg.code == 0) {
            // Every row whose uid string equals msg.uid gets msg.status as its new followed value,
            // so the next tap takes the matching branch in follow(). For example, uid 42 with
            // status 1 turns the row with uid "42" to "1", and its next tap calls unFollow.
            val indexRange = 0 until viewModel.dataList.size
            for (i in indexRange) {
                val item = viewModel.dataList[i]
                when (item) {
                    is FindEntity.FollowedusersBean -> {
                        if (item.uid.equals(msg.uid.toString())) {
                            item.followed = msg.status.toString()
                            mAdapter?.notifyItemChanged(i)
                        }
                    }
                    is FindEntity.RecomteachersBean -> {
                        if (item.uid.equals(msg.uid.toString())) {
                            item.followed = msg.status.toString()
                            mAdapter?.notifyItemChanged(i)
                        }
                    }
                    is ViewPagerCell -> {
                        // Inside a pager cell only RecomusersBean entries are updated, and the
                        // inner index y is passed to notifyPagerItemChanged. A RecomusersBean at
                        // the top level of the list is not matched in this handler.
                        val dataList = item.items
                        val itemCount = dataList?.size ?: 0
                        for (y in 0 until itemCount) {
                            val cell = dataList?.get(y)
                            if (cell is FindEntity.RecomusersBean) {
                                if (cell.uid == msg.uid.toString()) {
                                    cell.followed = msg.status.toString()
                                    mAdapter?.notifyPagerItemChanged(y)
                                }
                            }
                        }
                    }
                    //----->上拉加载的--推荐老师
                    is RecommendTeacherEntity.RecordsBean -> {
                        if (item.uid.equals(msg.uid.toString())) {
                            item.followed = msg.status.toString()
                            mAdapter?.notifyItemChanged(i)
                        }
                    }
                }
            }
        } else {
            ToastUtils.show("关注失败，请稍后再试")
        }
    }

    /**
     * 取消关注
     */
    @MessageBinding
    fun onUnFollow(msg: UnFollowEvent) {
        KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this), "[lihua][歌友Tab收到取消关注] " + msg.toString())
        // Works like onFollow: the status from the event is written into every row with that uid,
        // and a non-zero code only shows a toast.
        if (msg.code == 0) {
            val indexRange = 0 until viewModel.dataList.size
            for (i in indexRange) {
                val item = viewModel.dataList[i]
                when (item) {
                    is FindEntity.FollowedusersBean -> {
                        if (item.uid.equals(msg.uid.toString())) {
                            item.followed = msg.status.toString()
                            mAdapter?.notifyItemChanged(i)
                        }
                    }
                    is FindEntity.RecomteachersBean -> {
                        if (item.uid.equals(msg.uid.toString())) {
                            item.followed = msg.status.toString()
                            mAdapter?.notifyItemChanged(i)
                        }
                    }
                    is ViewPagerCell -> {
                        val dataList = item.items
                        val itemCount = dataList?.size ?: 0
                        for (y in 0 until itemCount) {
                            val cell = dataList?.get(y)
                            if (cell is FindEntity.RecomusersBean) {
                                if (cell.uid == msg.uid.toString()) {
                                    cell.followed = msg.status.toString()
                                    mAdapter?.notifyPagerItemChanged(y)
                                }
                            }
                        }
                    }
                    //----->上拉加载的--推荐老师
                    is RecommendTeacherEntity.RecordsBean -> {
                        if (item.uid.equals(msg.uid.toString())) {
                            item.followed = msg.status.toString()
                            mAdapter?.notifyItemChanged(i)
                        }
                    }
                }
            }
        } else {
            ToastUtils.show("取消关注失败，请稍后再试")
        }

    }

    @MessageBinding
    fun selectTab(msg: SelectTabEvent) {
        // Refreshes only for the "friend" tab, and only when the view model says it is due.
        // autoRefresh leads to onRefresh, which calls refreshData. The safe call covers events
        // that arrive when there is no view.
        if (msg.tabName == "friend") {
            if (viewModel.needRefresh()) {
                refreshLayout?.autoRefresh()
            }
        }
    }

    @MessageBinding
    fun onNetworkChange(event: NetworkStateEvent) {
        // Every reconnect refreshes, whichever tab is showing.
        if (event.state == NETWORK_STATE_CONNECTED) {
            refreshLayout?.autoRefresh()
        }
    }

    @MessageBinding
    fun updateMsgIcon(msg: Assistant_Msg) {
        showMsgIcon()
        KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this), "updateMsgIcon AssistantMsgType:" + msg.msgType)
    }


    /**
     * A missing key reads as false, which shows the plain icon.
     */
    private fun showMsgIcon() {
        val showRedDot = MMKV.defaultMMKV().getBoolean(ListCellAssistant.redDotKey(), false)
        if (showRedDot) {
            title_bar_common_find?.setRightImageResource(R.drawable.nav_ic_sms_red)
        } else {
            title_bar_common_find?.setRightImageResource(R.drawable.nav_ic_sms)
        }
        KLog.info(tv.athena.util.kotlin.ClassUtil.tagOf(this), "showMsgIcon show_redot " + showRedDot)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
