/*
 * A text button with the share background. A tap posts a share BottomButtonBarEvent with null data
 * on the Sly bus, leaving the sharing to whatever handles bar events. The button does not add
 * itself; the caller places it using createLayoutParams.
 */
package com.yy.yinfu.room.bottombuttonbar

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.yy.yinfu.room.R
import com.yy.yinfu.room.bottombuttonbar.event.BottomButtonBarEvenType
import com.yy.yinfu.room.bottombuttonbar.event.BottomButtonBarEvent
import tv.athena.core.sly.Sly
import tv.athena.util.common.DimensUtils

/**
 * The bottom bar's share button, at the bar's right end: a tap asks the bar to share the room.
 */
internal class ShareButton(context: Context) : TextView(context), BottomButtonBarBehavior {
    init {
        setBackgroundResource(R.drawable.share_button_bottom)
        text = "分享"
        setOnClickListener { Sly.instance.postMessage(BottomButtonBarEvent(BottomButtonBarEvenType.share, null)) }
    }

    /**
     * Makes new params on each call: bottom right of a RelativeLayout, with 12dp margins.
     */
    fun createLayoutParams(): RelativeLayout.LayoutParams =
        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            bottomMargin = DimensUtils.dpToPx(12f)
            rightMargin = DimensUtils.dpToPx(12f)
        }
}
