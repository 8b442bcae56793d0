/*
 * A dialog fragment that sits at the bottom of the screen and shows one tappable row per title,
 * with a cancel row below them. The setters must run before the fragment is shown. onCreateDialog
 * sizes the window from the number of titles, and onViewCreated builds one row per title plus the
 * cancel row. A row tap reports that row's index to the item listener, a cancel tap reports to the
 * cancel listener, and either tap then dismisses the sheet.
 */
package com.yy.yinfu.uilib.actionSheet

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.yy.yinfu.uilib.R
import com.yy.yinfu.uilib.dialog.BaseRxDialog
import tv.athena.util.common.DimensUtils

class YFActionSheet : BaseRxDialog() {

    /**
     * Null until setTitlesList is called. Both the window height and the number of rows come from
     * this list, so the two stay in step.
     */
    private var titlesList: java.util.ArrayList<String>? = null

    private var clickListener: ActionSheetItemListener? = null

    private var cancelListener: ActionSheetCancelListener? = null

    private var cancelText: String = ""

    fun getClickListener(): ActionSheetItemListener? {
        return this.clickListener
    }

    fun getCancelListener(): ActionSheetCancelListener? {
        return this.cancelListener
    }

    fun setCancelText(cancel: String) {
        this.cancelText = cancel
    }

    fun setTitlesList(titles: java.util.ArrayList<String>) {
        this.titlesList = titles
    }

    fun setClickListener(listener: ActionSheetItemListener?) {
        this.clickListener = listener
    }

    fun setCancelListener(listener: ActionSheetCancelListener?) {
        this.cancelListener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_yf_actionsheet
    }

    /**
     * The window dims what is behind it by 0.42, sits at the bottom, fills the screen width, and
     * takes a height computed from the title count.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.getWindow()
        val params: WindowManager.LayoutParams? = window?.getAttributes()
        params?.dimAmount = 0.42f
        dialog.getWindow()?.setAttributes(params)
        dialog.getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.getWindow().setGravity(Gravity.BOTTOM)
        // 每项48dp，加上取消按钮和间隔
        var height: Int = 48 * (titlesList?.size ?: 0) + 48 + 8
        // Example: three titles give 48*3 + 48 + 8 = 200 dp, converted to pixels for this context.
        // A sheet recreated without setTitlesList shows only the cancel button.
        dialog.getWindow()?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            DimensUtils.dpToPx(height.toFloat())
        )
        // The window slides in using the style resource named here.
        dialog.getWindow()?.setWindowAnimations(R.style.BottomToTopAnim)
        return dialog
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is the container from dialog_yf_actionsheet that the rows are added into.
        val parentView: LinearLayout = this.getView()!!.findViewById<LinearLayout>(R.id.yf_actionsheet_linearLayout)
        // When titlesList is null or empty the range is 0..-1, so no item rows are added.
        for (i in 0 .. (titlesList?.size ?: 0) - 1) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.dialog_yf_actionsheet_otherbutton, null)
            val layout = itemView.findViewById<LinearLayout>(R.id.yf_actionsheet_linearLayout_otherbutton)
            layout.findViewById<TextView>(R.id.yf_actionsheet_otherbutton).text = titlesList!![i]
            // Each click handler keeps its own index, which is the title's position in the list,
            // that is, its addTitles order.
            val itemIndex: Int = i
            layout.findViewById<TextView>(R.id.yf_actionsheet_otherbutton).setOnClickListener{
                // With no listener set, the click only dismisses the sheet.
                getClickListener()?.onOtherButtonClick(itemIndex)
                dismissDialog()
            }
            parentView.addView(layout)
        }

        //取消按钮添加样式
        val cancelView = LayoutInflater.from(context).inflate(R.layout.dialog_yf_actionsheet_cancel, null)
        val layout: LinearLayout  = cancelView.findViewById(R.id.yf_actionsheet_linearLayout_cancel)
        layout.findViewById<TextView>(R.id.yf_actionsheet_cancel).text = cancelText
        layout.findViewById<TextView>(R.id.yf_actionsheet_cancel).setOnClickListener{
            getCancelListener()?.onCencelButtonClick()
            dismissDialog()
        }
        // The cancel row is added after the loop, so it is always the last row.
        parentView.addView(layout)
    }



}
