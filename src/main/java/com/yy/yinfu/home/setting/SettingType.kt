/*
 * Each type is a list position, so adding or moving a row means renumbering these.
 */
package com.yy.yinfu.home.setting

/**
 * The settings rows by their position in the list (the header is 0).
 */
enum class SettingType(val type: Int) {
    SONGUPLOAD(1), FEEDBACK(2), ABOUT(3)
}
