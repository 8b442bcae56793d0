package com.yy.yinfu.room.bottombuttonbar

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import tv.athena.util.common.DimensUtils

/**
 * The bottom bar's flower button: the flower icon with the user's flower count, and a tip shown
 * over the bar on joining a room. It puts itself into the bar.
 */
internal class GiftButton(context: Context, bar: ViewGroup) : LinearLayout(context), BottomButtonBarBehavior {
    private val icon = FlowerIcon(context)
    private val count = TextView(context)
    private val tip = TextView(context)

    init {
        orientation = VERTICAL
        tip.visibility = View.GONE
        addView(tip)
        addView(icon)
        addView(count)
        bar.addView(this, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            bottomMargin = DimensUtils.dpToPx(12f)
            rightMargin = DimensUtils.dpToPx(56f)
        })
    }

    fun updateFlowerNumber(number: Int) {
        count.text = number.toString()
    }

    /** Shows the joining tip: its data is the tip's text. */
    fun needShowJoinChannelTip(data: Any?) {
        tip.text = data?.toString() ?: ""
        tip.visibility = View.VISIBLE
    }

    fun closeTip() {
        tip.visibility = View.GONE
    }
}
