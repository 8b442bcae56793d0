/*
 * Collects a cancel text, item titles and two listeners through chained setters, then show()
 * passes them to a new YFActionSheet and shows it on the activity's support fragment manager. The
 * sheet stores the builder's own title list object rather than a copy. Each show call creates and
 * returns a separate sheet.
 */
package com.yy.yinfu.uilib.actionSheet

import android.support.v4.app.FragmentActivity
import com.yy.yinfu.uilib.dialog.BaseRxDialog

class ActionSheetBuilder(context: FragmentActivity) {
    private var titlesList: ArrayList<String>? = null
    private var clickListener: ActionSheetItemListener? = null
    private var cancelListener: ActionSheetCancelListener? = null
    private var activity: FragmentActivity?
    private var cancelText: String = ""

    init {
        this.activity = context
    }

    /**
     * Creates the list on first use, so it never returns null despite its nullable type, and the
     * !! in show cannot fail even if addTitles was never called.
     */
    fun getTitlesList(): ArrayList<String>? {
        if(titlesList == null) {
            titlesList = ArrayList<String>()
        }
        return titlesList
    }

    fun setCancelText(cancel: String): ActionSheetBuilder {
        cancelText = cancel
        return this
    }

    /**
     * Titles keep call order across calls, and that order gives the index passed to onOtherButtonClick.
     */
    fun addTitles(vararg titles:String): ActionSheetBuilder {
        for (title in titles) {
            getTitlesList()?.add(title)
        }
        return this
    }

    fun setClickListener(listener: ActionSheetItemListener): ActionSheetBuilder {
        this.clickListener = listener
        return this
    }

    fun setCancelListener(listener: ActionSheetCancelListener): ActionSheetBuilder {
        this.cancelListener = listener
        return this
    }

    /**
     * The sheet's toString value is used as its fragment tag, and the sheet is returned so the
     * caller can keep a handle to it.
     */
    fun show(): BaseRxDialog? {
        val yfActionSheet = YFActionSheet()
        yfActionSheet.setCancelText(cancelText)
        yfActionSheet.setTitlesList(getTitlesList()!!)
        yfActionSheet.setClickListener(clickListener)
        yfActionSheet.setCancelListener(cancelListener)
        yfActionSheet.show(activity!!.supportFragmentManager, yfActionSheet.toString())
        return yfActionSheet
    }

}
