/*
 * Shows the current user's song friends as a list backed by the view model's dataList. The
 * adapter, the row click handler and the follow event handlers all read and change that one list
 * by index. onCreate first builds the adapter over the list and then observes the view model's
 * fetch tags, which switch the StateView and finish the refresh layout's refresh or load-more.
 * Pull-to-refresh, load-more and retry each start a new fetch. Follow and unfollow requests go
 * through IFollowService, and their results arrive as FollowEvent or UnFollowEvent messages that
 * update matching rows in place.
 */
package com.yy.yinfu.home.find.activity

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yy.yinfu.arch.viewmodel.BaseVMEventActivity
import com.yy.yinfu.crossplatform.api.ICrossPlatformPassagewayService
import com.yy.yinfu.home.R
import com.yy.yinfu.home.find.adapter.MySongFriendAdapter
import com.yy.yinfu.home.find.api.SingingTogether
import com.yy.yinfu.home.find.bean.MySongFriendEntity
import com.yy.yinfu.uilib.recyclerview.SafeLinearLayoutManager
import com.yy.yinfu.uilib.stateview.StateView
import com.yy.yinfu.uilib.titlebar.CommonTitleBar
import com.yy.yinfu.usercenter.api.IFollowService
import com.yy.yinfu.usercenter.api.event.FollowEvent
import com.yy.yinfu.usercenter.api.event.UnFollowEvent
import com.yy.yinfu.utils.StringUtils
import com.yy.yinfu.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_my_song_friend.*
import org.json.JSONObject
import tv.athena.core.service.ServiceManager
import tv.athena.annotation.MessageBinding
import tv.athena.klog.api.KLog
import tv.athena.util.kotlin.ClassUtil

@Route(
    path = "/MySongFriend/MySongFriendActivity"
)
class MySongFriendActivity : BaseVMEventActivity<MySongFriendViewModel>() {


    /**
     * Null until initView runs, so every use goes through a safe call.
     */
    var mAdapter : MySongFriendAdapter ? =null

    override fun obtainViewModel(): MySongFriendViewModel {
        return obtainViewModel(MySongFriendViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_song_friend)
        initView()
        initData()
        initTitleBar()
        initRefresh()

    }

    private fun initData() {
        // the view model reports each load result as one of its tags
        viewModel.fetchFindData.observe(this, Observer<String> { state: String? ->
                if(state.equals(viewModel.fetchSucceed)){
                    // An empty first page shows the empty view and turns off pulling, so the user
                    // cannot refresh from this state.
                    if(viewModel.dataList.size==0){
                        stateView.showEmpty()
                        refreshLayout.setEnabled(false)
                    }else{
                        stateView.showContent()
                        refreshLayout.setEnabled(true)
                    }
                    mAdapter?.notifyDataSetChanged()
                    // Closes the refresh header after a 500 ms delay.
                    refreshLayout.finishRefresh(500)

                }else if(state.equals(viewModel.fetchFailed)){
                    stateView.showRetry()
                    refreshLayout.setEnabled(false)
                    // The false flag marks the refresh as failed. Pulling stays off, so only the
                    // retry button can fetch again.
                    refreshLayout.finishRefresh(500,false)
                }else if(state.equals(viewModel.fetchMoreError)){
                    // Arguments are no delay, success and no more data. After a load-more error,
                    // the footer therefore reports the end of the list.
                    refreshLayout.finishLoadMore(0,true,true)
                }else if(state.equals(viewModel.fetchMoreSuccess)){
                    refreshLayout.finishLoadMore(500)
                    mAdapter?.notifyDataSetChanged()
                }
        })
        stateView.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                viewModel.onFetchMyFriendData()
            }
        })
        // The first fetch is started after the observer is attached, so its result tag is handled
        // above.
        viewModel.onFetchMyFriendData()
        stateView.showLoading()
    }



    private fun initView() {
        // Click positions and event handlers index viewModel.dataList directly, so adapter
        // rows must stay in that list's order.
        mAdapter = MySongFriendAdapter(this,viewModel.dataList!!)
        // The position is used directly as an index into dataList. Rows that are not RecordsBean
        // are ignored.
        mAdapter?.setOnItemChildClickListener { _, view, position ->
                val followEntity = viewModel.dataList[position]
                if(followEntity is MySongFriendEntity.RecordsBean){
                    if(view.id == R.id.root_view){
                        toUser(followEntity.uid)

                    }else if (view.id == R.id.tv_right_btn){
                        followEntity.also {
                            // followed "0" sends a follow request, "1" sends an unfollow request,
                            // and "2" calls SingingTogether. Any other value does nothing.
                            when(it.followed){
                                "0"-> follow(it.uid)
                                "1" -> unFollow(it.uid)
                                "2" -> SingingTogether.singing(it.uid,it.nickname)
                            }
                        }
                    }
                }


        }
        rcList.layoutManager = SafeLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rcList.adapter = mAdapter
    }
    private fun initTitleBar() {
        title_bar_common.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }

        }
    }
    private fun initRefresh() {
        // Pulling stays off until a fetch succeeds with data.
        refreshLayout.setEnabled(false)
        // refresh behaviour settings of the list
        refreshLayout.setReboundDuration(300)
        refreshLayout.setEnableOverScrollBounce(false)
        refreshLayout.setEnableOverScrollDrag(false)
        refreshLayout.setHeaderMaxDragRate(1.5f)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                viewModel.onFetchMyFriendData()
            }

        })
        // Load-more only asks the view model for the next page. The fetchMore tags then close the
        // footer.
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                viewModel.onFetchLoadMore()
            }

        })

    }
    fun follow(uid:String?){
        uid?.let {
                // If the service lookup returns null, no request is sent and no event follows.
                ServiceManager.getService(IFollowService::class.java)?.follow(StringUtils.safeParseLong(it))
        }
    }
    fun unFollow(uid:String?){
        uid?.let {
                ServiceManager.getService(IFollowService::class.java)?.unFollow(StringUtils.safeParseLong(it))
        }
    }
    fun toUser(uid:String?){
        val json = JSONObject()
        // The uid is stored as a long under "uid" and passed as JSON when opening the "personPage"
        // route.
        json.put("uid", StringUtils.safeParseLong(uid))
        ServiceManager.getService(ICrossPlatformPassagewayService::class.java)?.toFlutterActivity(null, null, "personPage", json.toString())
    }
    /**
     * Code 0 means success. The whole list is scanned and every RecordsBean whose uid matches is
     * updated, so duplicate entries all change. The new followed value is msg.status as a string,
     * and only the changed row is redrawn. Any other code shows a failure toast and leaves the
     * list unchanged.
     */
    @MessageBinding
    fun onFollow(msg : FollowEvent){
        KLog.info(ClassUtil.tagOf(this),"liming${msg.toString()}")
        if (msg.code == 0){
            for (i in 0 until viewModel.dataList.size){
                val followEntity = viewModel.dataList[i]
                if(followEntity is MySongFriendEntity.RecordsBean){
                    if(followEntity.uid == msg.uid.toString()){
                        followEntity.followed  = msg.status.toString()
                        mAdapter?.notifyItemChanged(i)
                    }
                }
            }
        }else{
            ToastUtils.show("关注失败，请稍后再试")
        }
    }
    /**
     * Works the same way as onFollow, but handles unfollow results. On success, each matching
     * row's followed field takes the event's status. On failure, a toast appears and no row
     * changes.
     */
    @MessageBinding
    fun onUnFollow(msg : UnFollowEvent){
        KLog.info(ClassUtil.tagOf(this),"liming${msg.toString()}")
        if (msg.code == 0){
            for (i in 0 until viewModel.dataList.size){
                val followEntity = viewModel.dataList[i]
                if(followEntity is MySongFriendEntity.RecordsBean){
                    if(followEntity.uid == msg.uid.toString()){
                        followEntity.followed  = msg.status.toString()
                        mAdapter?.notifyItemChanged(i)
                    }
                }
            }
        }else{
            ToastUtils.show("取消关注失败，请稍后再试")
        }
    }
}
