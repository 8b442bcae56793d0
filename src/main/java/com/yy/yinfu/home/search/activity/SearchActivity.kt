/*
 * Runs a user search screen: every edit of the search box starts a keyword search in
 * SearchViewModel, and the result comes back through searchEvent. That result refreshes a
 * RecyclerView which shows the view model's own searchList. Row clicks either open a user's
 * profile page through the cross-platform service or send a follow or unfollow request. The
 * outcome of that request comes back as FollowEvent or UnFollowEvent, which the binder delivers to
 * onFollow and onUnFollow, and these update the matching row. Touches outside the focused search
 * box hide the keyboard, and cancel empties the box before closing.
 */
package com.yy.yinfu.home.search.activity

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.barlibrary.ImmersionBar
import com.yy.yinfu.arch.viewmodel.BaseVMEventActivity
import com.yy.yinfu.crossplatform.api.ICrossPlatformPassagewayService
import com.yy.yinfu.home.R
import com.yy.yinfu.home.search.adapter.SearchAdapter
import com.yy.yinfu.home.search.bean.SearchResponse
import com.yy.yinfu.uilib.recyclerview.SafeLinearLayoutManager
import com.yy.yinfu.uilib.stateview.StateView
import com.yy.yinfu.usercenter.api.event.FollowEvent
import com.yy.yinfu.usercenter.api.event.UnFollowEvent
import com.yy.yinfu.utils.ActivityUtils
import com.yy.yinfu.utils.ToastUtils
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.kotlin.ClassUtil

@Route(path = "/Search/SearchActivity")
class SearchActivity : BaseVMEventActivity<SearchViewModel>() {

    /**
     * Created in initAdapter and nullable, so the observer and event handlers, which all use safe
     * calls, do nothing before it exists.
     */
    var mAdapter: SearchAdapter? = null

    override fun obtainViewModel(): SearchViewModel = obtainViewModel(SearchViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_layout_search)
        initView()
        initAdapter()
    }

    private fun initView() {
        // Sizes the spacer view to the status bar height so content starts below the bar; for
        // example, a 72 px bar gives a 72 px spacer.
        val statusHeigh = ImmersionBar.getStatusBarHeight(this)
        val layoutParams = findViewById<View>(R.id.v_search_status_height).layoutParams
        layoutParams.height = statusHeigh
        findViewById<View>(R.id.v_search_status_height).requestLayout()
        ActivityUtils.initStatusBar()

        // The view model has already rewritten searchList before it emits succeed or empty, so
        // both redraw the whole list. Empty also shows the empty state, which the next edit hides
        // again through showContent.
        viewModel.searchEvent.observe(this, Observer {
            if (it.equals(viewModel.fetchSucceed)) {
                mAdapter?.notifyDataSetChanged()
            } else if (it.equals(viewModel.fetchFailed)) {
                ToastUtils.show("搜索失败，请稍后再试")
            } else if (it.equals(viewModel.fetchEmpty)) {
                mAdapter?.notifyDataSetChanged()
                findViewById<StateView>(R.id.stateView).showEmpty()
            }
        })

        findViewById<TextView>(R.id.tv_home_search_cancel).setOnClickListener {
            clearState()
            finish()
        }
        // Each edit either starts a new search or, when the box becomes empty, cancels the running
        // request and empties the list, so old results never stay under a blank box.
        findViewById<EditText>(R.id.et_home_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Hides any empty state left from the previous keyword before the next result
                // arrives.
                findViewById<StateView>(R.id.stateView).showContent()
                if (s != null && s.isNotEmpty()) {
                    findViewById<ImageView>(R.id.iv_search_delete).visibility = View.VISIBLE
                    // The view model cancels the previous request first, so typing "a" then "ab"
                    // quickly leaves only the "ab" response to update the list.
                    viewModel.requestKeyWord(s.toString())
                } else {
                    // Drop any search request still running
                    viewModel.compositeDisposable?.clear()
                    findViewById<ImageView>(R.id.iv_search_delete).visibility = View.GONE
                    viewModel.searchList.clear()
                    mAdapter?.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Setting empty text fires afterTextChanged with an empty value, which runs the cleanup
        // branch above.
        findViewById<ImageView>(R.id.iv_search_delete).setOnClickListener(View.OnClickListener {
            findViewById<EditText>(R.id.et_home_search).setText("")
        })
    }

    /**
     * On each finger-down, hides the keyboard when the touch lands outside the focused EditText.
     * The event is always passed on, so the touched view still receives it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        val v = currentFocus
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(v, ev)) {
                ActivityUtils.hideSoftInput(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Compares the touch point with the EditText's rectangle from getLocationInWindow. Example: a
     * box at (40, 100) sized 600 by 80 spans x 40 to 640 and y 100 to 180, so a touch at (300,
     * 150) keeps the keyboard and one at (300, 300) hides it. The comparisons are strict, so a
     * touch exactly on the border counts as outside.
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        // 如果焦点不是EditText则忽略，返回false
        return false
    }

    private fun initAdapter() {
        // The adapter holds the same list object as the view model, so the view model's clear and
        // addAll show up after a notify call without passing a new list.
        mAdapter = SearchAdapter(this, viewModel.searchList)
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.root_view) {
                val item = viewModel.searchList.get(position)
                if (item is SearchResponse.UserItem) {
                    val jsonObject = JSONObject()
                    jsonObject.put("uid", item.uid)
                    val service = ServiceManager.getService(ICrossPlatformPassagewayService::class.java)
                    service?.toFlutterActivity(null, null, "personPage", jsonObject.toString())
                }
                if (ActivityUtils.isSoftInputVisible(this)) {
                    ActivityUtils.hideSoftInput(this)
                }
            }
            // Toggles by the current followStatus: 1 sends unfollow, and any other value sends
            // follow. The row is not changed here; it waits for the matching event.
            if (view.id == R.id.tv_right_btn) {
                val item = viewModel.searchList.get(position)
                if (item is SearchResponse.UserItem) {
                    if (item.followStatus == 1) {
                        viewModel.unFollow(item.uid)
                    } else {
                        viewModel.follow(item.uid)
                    }

                }

            }
        }
        findViewById<RecyclerView>(R.id.rc_search_result).layoutManager = SafeLinearLayoutManager(this,
                RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rc_search_result).adapter = mAdapter
    }


    /**
     * 清除搜索栏
     */
    private fun clearState() {
        // Setting empty text also runs the watcher's empty branch, which cancels a running search
        // and clears the list before finish.
        findViewById<EditText>(R.id.et_home_search).clearFocus()
        findViewById<EditText>(R.id.et_home_search).setText("")
        findViewById<ImageView>(R.id.iv_search_delete).visibility = View.GONE
        ActivityUtils.hideSoftInput(this)
    }

    /**
     * Reached through the binder. Only a code of 0 updates rows: every UserItem whose uid matches
     * is set to 1 and redrawn on its own. Any other code changes no row and takes the failure
     * toast branch.
     */
    @MessageBinding
    fun onFollow(msg: FollowEvent) {
        KLog.i(ClassUtil.tagOf(this), "devuser" + msg.toString())
        viewModel.run {
            for (index in 0 until searchList.size) {
                if (msg.code == 0) {
                    val item = searchList.get(index)
                    if (item is SearchResponse.UserItem) {
                        if (item.uid == msg.uid) {
                            item.followStatus = 1
                            mAdapter?.notifyItemChanged(index)
                        }
                    }
                } else {
                    ToastUtils.show("关注失败，请稍后再试")
                }

            }
        }

    }

    /**
     * Mirrors onFollow: a code of 0 sets followStatus to 0 on each matching UserItem, and any
     * other code takes the failure toast branch.
     */
    @MessageBinding
    fun onUnFollow(msg: UnFollowEvent) {
        KLog.i(ClassUtil.tagOf(this), "devuser" + msg.toString())
        viewModel.run {
            for (index in 0 until searchList.size) {
                if (msg.code == 0) {
                    val item = searchList.get(index)
                    if (item is SearchResponse.UserItem) {
                        if (item.uid == msg.uid) {
                            item.followStatus = 0
                            mAdapter?.notifyItemChanged(index)
                        }
                    }
                } else {
                    ToastUtils.show("取消关注失败，请稍后再试")
                }
            }
        }
    }

}
