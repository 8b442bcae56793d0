/*
 * A row for BaseQuickAdapter's section lists. The first constructor makes a header with its text;
 * the second makes an ordinary row holding a SettingItem.
 */
package com.yy.yinfu.home.setting

import com.chad.library.adapter.base.entity.SectionEntity
import com.yy.yinfu.home.setting.view.SettingItem

/**
 * A settings row: a section header, or an item.
 */
class SettingSection : SectionEntity<SettingItem> {
    constructor(isHeader: Boolean, header: String, isMore: Boolean) : super(isHeader, header)

    constructor(item: SettingItem) : super(item)
}
