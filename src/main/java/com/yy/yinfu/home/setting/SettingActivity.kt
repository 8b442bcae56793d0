/*
 * Shows the settings screen: a vertical list of setting entries built by the view model, a back
 * button and a logout button. The list adapter is rebuilt from fresh data on every resume, and a
 * click on an item opens song upload, the feedback route or the about screen depending on its
 * position. Logout asks for confirmation first. It then logs out through the login service when
 * one is registered, starts the login screen in a cleared task and finishes this screen.
 */
package com.yy.yinfu.home.setting

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yy.yinfu.arch.viewmodel.BaseVMActivity
import com.yy.yinfu.home.R
import com.yy.yinfu.login.api.ILoginService
import com.yy.yinfu.uilib.dialog.type.SweetConfirmAlert
import com.yy.yinfu.uilib.recyclerview.SafeLinearLayoutManager
import com.yy.yinfu.uilib.titlebar.CommonTitleBar
import tv.athena.core.service.ServiceManager

@Route(path = "/Home/SettingActivity")
class SettingActivity : BaseVMActivity<SettingActivityModel>() {
    private var settingModel: SettingActivityModel? = null
    private var recyclerView: RecyclerView? = null


    override fun obtainViewModel() = getSettingModel()
    fun getSettingModel(): SettingActivityModel =
            obtainViewModel(SettingActivityModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        val settingBack = findViewById<CommonTitleBar>(R.id.setting_back)
        settingBack.setListener { _, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    closeActivity(this)
                }
            }
        }
        // Kept so onResume can rebuild the list; viewModel comes from the base class, which gets
        // it through obtainViewModel.
        settingModel = viewModel

        recyclerView = findViewById(R.id.setting_recycleView) as RecyclerView
        recyclerView!!.layoutManager = SafeLinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // 退出登录
        findViewById<Button>(R.id.setting_logout_button)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        exitLogin(this@SettingActivity)
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Each resume builds a new list and adapter, so the list is rebuilt after returning from a
        // child screen; buildSourceData always returns the list it just created, so the !! does
        // not throw.
        val mAdapter = SettingAdapter(R.layout.adapter_setting_item, R.layout.setting_section_head, settingModel!!.buildSourceData()!!)
        mAdapter.settingAdapterActivity = this
        recyclerView!!.adapter = mAdapter
        // Must run after the adapter is assigned, because initItemClickListener casts the current
        // adapter to SettingAdapter and the listener must belong to this new adapter.
        initItemClickListener()
    }

    /**
     * item的点击监听
     */
    fun initItemClickListener() {
        (recyclerView?.adapter as SettingAdapter).setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Positions are indexes into the list from buildSourceData, where one leading
                // entry precedes the three items, so the SettingType values must follow that
                // order.
                if (position == SettingType.SONGUPLOAD.type) {
                    val intent = Intent(view.context, SongUploadActivity::class.java)
                    startActivity(intent)
                } else if (position == SettingType.FEEDBACK.type) {
                    // 意见反馈
                    ARouter.getInstance().build("/Common/FeedbackActivity").navigation()
                } else if (position == SettingType.ABOUT.type) {
                    // 关于我们
                    gotoAboutActivity()
                }
            }
        })
    }

    /**
     * 退出登录
     */
    fun exitLogin(activity: SettingActivity) {
        val mAlert = SweetConfirmAlert()
                .setTitle("退出登录")
                .setContent("确定退出登录吗？")
                .setCancelText("我再想想")
                .setConfirmText("确定")
                .setConfirmListener {
                    val loginService = ServiceManager.getService(ILoginService::class.java)
                    if (loginService != null) {
                        loginService!!.logout()
                    }
                    // The new-task and clear-task flags drop every activity in the current task,
                    // so back from the login screen cannot return here; this navigation runs even
                    // when no login service was found.
                    ARouter.getInstance()
                            .build("/Login/LoginActivity")
                            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                    finish()
                }
        mAlert.show(this)
    }

    /**
     * 去关于我们
     */
    fun gotoAboutActivity() {
        startActivity(Intent(this, AboutActivity::class.java))
    }

    private fun closeActivity(activity: SettingActivity) {
        activity.finish()
    }
}
