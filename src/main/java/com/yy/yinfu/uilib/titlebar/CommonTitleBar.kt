package com.yy.yinfu.uilib.titlebar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.yy.yinfu.uilib.R

/**
 * A screen's title bar: a back button (action ACTION_LEFT_BUTTON), the title (the layout's
 * android:text) and a right button (ACTION_RIGHT_BUTTON) with an image once one is set.
 */
class CommonTitleBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: TitleBarListener? = null
    private val right: ImageView

    fun interface TitleBarListener {
        fun onClicked(v: View, action: Int, extra: String?)
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        val title = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).run {
            getText(0).also { recycle() }
        }
        addView(TextView(context).apply {
            id = R.id.title_bar_left
            text = "返回"
            setPadding(24, 24, 24, 24)
            setOnClickListener { listener?.onClicked(it, ACTION_LEFT_BUTTON, null) }
        })
        addView(TextView(context).apply {
            id = R.id.title_bar_title
            text = title
            gravity = Gravity.CENTER
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        right = ImageView(context).apply {
            id = R.id.title_bar_right
            visibility = View.GONE
            setOnClickListener { listener?.onClicked(it, ACTION_RIGHT_BUTTON, null) }
        }
        addView(right)
    }

    fun setListener(listener: TitleBarListener) {
        this.listener = listener
    }

    fun setRightImageResource(resId: Int) {
        right.setImageResource(resId)
        right.visibility = View.VISIBLE
    }

    companion object {
        const val ACTION_LEFT_BUTTON = 2
        const val ACTION_RIGHT_BUTTON = 4
    }
}
