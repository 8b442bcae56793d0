/*
 * Supplies the settings list as a new list on every call: one leading section from the
 * three-argument constructor, then one section per SettingItem in display order.
 */
package com.yy.yinfu.home.setting

import android.app.Application
import com.yy.yinfu.arch.viewmodel.ActivityViewModel
import com.yy.yinfu.home.setting.view.SettingItem

/**
 * 设置Model
 */
class SettingActivityModel(app: Application) : ActivityViewModel(app) {
    private var sourceData: ArrayList<SettingSection>? = null

    /**
     * 构建RecyclerViewSection数据
     */
    fun buildSourceData(): ArrayList<SettingSection>? {
        // Replaced rather than cleared, so a list handed to an earlier adapter stays unchanged.
        sourceData = ArrayList()
        sourceData?.add(SettingSection(true, "", false))
        sourceData?.add(SettingSection(SettingItem("歌曲上传")))
        sourceData?.add(SettingSection(SettingItem("意见反馈")))
        sourceData?.add(SettingSection(SettingItem("关于我们")))

        return sourceData
    }
}
