/*
 * Builds its three children in code: a fixed back word, a title taking all spare width, and a
 * right button hidden unless the layout gives a hint; taps go to one listener with an action code,
 * and extra is always null.
 */
package com.yy.yinfu.uilib.titlebar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.yy.yinfu.uilib.R

/**
 * A screen's title bar: a back button (action ACTION_LEFT_BUTTON), the title (the layout's
 * android:text) and a right button (ACTION_RIGHT_BUTTON) with the layout's android:hint as its
 * word, or an image once one is set.
 */
class CommonTitleBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: TitleBarListener? = null
    private val right: TextView

    fun interface TitleBarListener {
        fun onClicked(v: View, action: Int, extra: String?)
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        // Indices 0 and 1 follow the order of the attribute array; the TypedArray is recycled as
        // soon as both values are read.
        val (title, action) = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text, android.R.attr.hint)).run {
            (getText(0) to getText(1)).also { recycle() }
        }
        addView(TextView(context).apply {
            id = R.id.title_bar_left
            text = "返回"
            // Padding is in raw pixels, not dp.
            setPadding(24, 24, 24, 24)
            setOnClickListener { listener?.onClicked(it, ACTION_LEFT_BUTTON, null) }
        })
        addView(TextView(context).apply {
            id = R.id.title_bar_title
            text = title
            gravity = Gravity.CENTER
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        right = TextView(context).apply {
            id = R.id.title_bar_right
            text = action
            setPadding(24, 24, 24, 24)
            // No hint means no right button, until setRightImageResource shows it.
            visibility = if (action == null) View.GONE else View.VISIBLE
            setOnClickListener { listener?.onClicked(it, ACTION_RIGHT_BUTTON, null) }
        }
        addView(right)
    }

    fun setListener(listener: TitleBarListener) {
        this.listener = listener
    }

    fun setRightImageResource(resId: Int) {
        // The image goes to the left of the word, which stays if one was set.
        right.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
        right.visibility = View.VISIBLE
    }

    companion object {
        const val ACTION_LEFT_BUTTON = 2
        const val ACTION_RIGHT_BUTTON = 3
    }
}
