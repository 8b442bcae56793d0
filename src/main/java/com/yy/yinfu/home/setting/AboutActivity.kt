/*
 * Shows the about screen: the title bar's left button closes it, and two text views each open the
 * web page route through ARouter with a different page address. The view model is obtained through
 * the base class but is not otherwise used here.
 */
package com.yy.yinfu.home.setting

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.yinfu.arch.viewmodel.BaseVMActivity
import com.yy.yinfu.home.R
import com.yy.yinfu.uilib.titlebar.CommonTitleBar
import tv.athena.util.view.click

class AboutActivity : BaseVMActivity<AboutActivityModel>() {
    /**
     * Hands the base class its view model by calling the class-based obtainViewModel overload
     * through getAboutModel.
     */
    override fun obtainViewModel() = getAboutModel()
    fun getAboutModel(): AboutActivityModel =  obtainViewModel(AboutActivityModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        val aboutBack = findViewById<CommonTitleBar>(R.id.about_back)
        // Only the left button action is handled; every other title bar action falls through the
        // when and does nothing.
        aboutBack.setListener { _, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    closeActivity(this)
                }
            }
        }
        initClickListener()
    }

    fun initClickListener() {
        // 隐私政策点击
       findViewById<View>(R.id.tv_privacy_policy_click).click {
          // Both links open the same web page route, and only the "url" extra differs, so
          // one route serves any page.
          ARouter.getInstance()
                  .build(Uri.parse("yfmobile://yinfu/WebPage/GenerallyWebActivity"))
                  .withString("url", "https://app.example/web/yinsi.html")
                  .navigation()
        }
        // 服务条款点击
        findViewById<View>(R.id.tv_clause_service_click).click {
            ARouter.getInstance()
                    .build(Uri.parse("yfmobile://yinfu/WebPage/GenerallyWebActivity"))
                    .withString("url", "https://app.example/web/eula.html")
                    .navigation()
        }
    }

    /**
     * Finishes the given activity; the back button passes this same instance.
     */
    private fun closeActivity(activity: AboutActivity) {
        activity.finish()
    }
}
