/*
 * A fun interface, so callers can pass a lambda taking the tapped index.
 */
package com.yy.yinfu.uilib.actionSheet

/**
 * A tap on an action sheet's item, by its index in the titles.
 */
fun interface ActionSheetItemListener {
    fun onOtherButtonClick(index: Int)
}
