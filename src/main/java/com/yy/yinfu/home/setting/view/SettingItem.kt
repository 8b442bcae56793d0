package com.yy.yinfu.home.setting.view

/**
 * A settings item's title.
 */
class SettingItem(val title: String)
