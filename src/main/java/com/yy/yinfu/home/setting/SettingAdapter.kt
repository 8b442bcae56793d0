/*
 * Fills the rows of a sectioned settings list. Each SettingSection carries a SettingItem whose
 * title is shown, and section headers are left as laid out. The row at the about position also
 * shows the app version.
 */
package com.yy.yinfu.home.setting

import android.app.Activity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yy.yinfu.home.R
import com.yy.yinfu.home.setting.view.SettingItem
import tv.athena.util.VersionUtil

class SettingAdapter(layoutResId: Int, sectionHeadResId: Int, data: List<SettingSection>) :BaseSectionQuickAdapter<SettingSection, BaseViewHolder>(layoutResId, sectionHeadResId, data) {

    var settingAdapterActivity: Activity? = null

    override fun convertHead(helper: BaseViewHolder, item: SettingSection) {
    }

    override fun convert(helper: BaseViewHolder?, section: SettingSection?) {
        var item: SettingItem = section!!.t

        helper!!.setText(R.id.setting_title,item.title)

        // Reset on every bind, so a recycled holder does not keep the version text from the about
        // row.
        helper.setGone(R.id.setting_right_title,false)

        // the about row shows the version name on the right and hides its divider
        if (helper.layoutPosition == SettingType.ABOUT.type){
            helper.setGone(R.id.setting_right_title,true)
            // settingAdapterActivity must be set before this row binds; a null version name is
            // shown as the text "null".
            var versionName: String? = VersionUtil.getVersionName(settingAdapterActivity!!)
            helper.setText(R.id.setting_right_title,versionName.toString())
            helper.setGone(R.id.setting_cell_line,false)
        }
    }
}
