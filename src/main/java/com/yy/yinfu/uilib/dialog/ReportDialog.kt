/*
 * Shows a centered report dialog where the user picks one of four categories and commits it.
 * Checking a radio button stores the matching ReportType in reportSelectType. Commit reads that
 * field: with nothing chosen it shows a prompt toast and stays open, otherwise it shows a success
 * toast and dismisses.
 */
package com.yy.yinfu.uilib.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.yy.yinfu.uilib.R
import tv.athena.util.toast.ToastUtil

class ReportDialog : BaseRxDialog(), RadioGroup.OnCheckedChangeListener {
    /**
     * Stays NOREPORTTYPE until onCheckedChanged maps a checked button; onClickCommit branches on
     * it.
     */
    var reportSelectType: ReportType = ReportType.NOREPORTTYPE
    override fun getLayoutId(): Int {
        return R.layout.dialog_report
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Centers the window that the base class built; the layout itself comes from getLayoutId.
        dialog.window!!.setGravity(Gravity.CENTER)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.textView_cancel).setOnClickListener {
            dismissDialog()
        }
        requireView().findViewById<TextView>(R.id.textView_commit).setOnClickListener {
            onClickCommit()
        }
        requireView().findViewById<RadioGroup>(R.id.room_card_report_radioGroup)
            .setOnCheckedChangeListener(
                this
            )

        // Each of the four buttons loads its own selector drawable and places it on its right
        // side.
        val buttonColor = requireView().findViewById<RadioButton>(R.id.button_color)
        val drawableColor = resources.getDrawable(R.drawable.selector_auto_play)
        // setCompoundDrawables draws using the bounds already set, so without this 40x40 box the
        // icon would take whatever bounds the drawable already has.
        drawableColor.setBounds(0, 0, 40, 40)
        buttonColor.setCompoundDrawables(null, null, drawableColor, null)

        val buttonAd = requireView().findViewById<RadioButton>(R.id.button_ad)
        val drawableAd = resources.getDrawable(R.drawable.selector_auto_play)
        drawableAd.setBounds(0, 0, 40, 40)
        buttonAd.setCompoundDrawables(null, null, drawableAd, null)

        val buttonCheat = requireView().findViewById<RadioButton>(R.id.button_cheat)
        val drawableCheat = resources.getDrawable(R.drawable.selector_auto_play)
        drawableCheat.setBounds(0, 0, 40, 40)
        buttonCheat.setCompoundDrawables(null, null, drawableCheat, null)

        val buttonHarass = requireView().findViewById<RadioButton>(R.id.button_harass)
        val drawableHarass = resources.getDrawable(R.drawable.selector_auto_play)
        drawableHarass.setBounds(0, 0, 40, 40)
        buttonHarass.setCompoundDrawables(null, null, drawableHarass, null)

    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Sets the commit label's color on every check and never resets it, so after the first
        // choice it stays in that color.
        requireView().findViewById<TextView>(R.id.textView_commit)
            .setTextColor(0xFFFE5823.toInt())
        // An id other than the four buttons leaves the previous selection unchanged.
        when (checkedId) {
            R.id.button_color ->
                reportSelectType = ReportType.COLOR
            R.id.button_ad ->
                reportSelectType = ReportType.AD
            R.id.button_cheat ->
                reportSelectType = ReportType.CHEAT
            R.id.button_harass ->
                reportSelectType = ReportType.HARASS
        }
    }

    fun onClickCommit() {
        if (reportSelectType == ReportType.NOREPORTTYPE) {
            commitNotype()
        } else {
            ToastUtil.show("举报成功")
            dismissDialog()
        }

    }

    /**
     * Leaves the dialog open so the user can still pick a category.
     */
    fun commitNotype() {
        ToastUtil.show("请先选择再提交")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
