/*
 * Single callback run when an action sheet's cancel button is tapped.
 */
package com.yy.yinfu.uilib.actionSheet

/**
 * A tap on an action sheet's cancel button.
 */
interface ActionSheetCancelListener {
    fun onCencelButtonClick()
}
