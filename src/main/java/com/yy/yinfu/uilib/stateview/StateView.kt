/*
 * One FrameLayout swaps its children per state: every show call clears them, adds the new state's
 * views, makes the overlay visible and brings it to the front, while hide only makes it gone; a
 * retry tap goes through retryListener, read at click time.
 */
package com.yy.yinfu.uilib.stateview

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * An overlay laid over an activity's content (or over a list, in a layout), hidden until it shows
 * loading, an empty list, or a failure that a tap on it retries.
 */
class StateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var retryListener: OnRetryClickListener? = null

    interface OnRetryClickListener {
        fun onRetryClick()
    }

    init {
        // Swallows touches while shown, so the views underneath cannot be tapped during loading.
        isClickable = true
    }

    companion object {
        /**
         * Adds a hidden StateView on top of the activity's content view and returns it.
         */
        fun inject(activity: Activity): StateView {
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            val stateView = StateView(activity)
            stateView.visibility = View.GONE
            // Added last and full size, so it covers the content already there.
            content.addView(stateView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            return stateView
        }

        /**
         * Adds a hidden StateView on top of a layout's root, which must be a frame to hold it;
         * null for another view.
         */
        fun attach(view: View): StateView? = (view as? FrameLayout)?.let { root ->
            StateView(view.context).also {
                // Any FrameLayout subclass qualifies; for other views the safe cast gives null
                // before any StateView is built.
                it.visibility = View.GONE
                root.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
    }

    /**
     * Sets the background of the whole overlay, so it shows behind every state, not just loading.
     */
    fun setLoadingBgColor(color: Int) {
        setBackgroundColor(color)
    }

    /**
     * Shows an indeterminate spinner with text under it, centred in the overlay.
     */
    fun showLoading(text: String) {
        // Clears whatever the previous state added, so views never pile up.
        removeAllViews()
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        box.gravity = Gravity.CENTER_HORIZONTAL
        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        box.addView(progressBar)
        val textView = TextView(context)
        textView.text = text
        // A fixed dark grey, whatever the theme.
        textView.setTextColor(Color.parseColor("#333333"))
        textView.gravity = Gravity.CENTER
        box.addView(textView)
        addView(box, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        visibility = View.VISIBLE
        // Keeps the overlay above any view added to the content after inject.
        bringToFront()
    }

    fun hideLoading() {
        // The children stay in place; the next show call replaces them.
        visibility = View.GONE
    }

    fun showLoading() {
        // Clears the click listener first, so a tap while loading does not fire a retry left by
        // showRetry.
        setOnClickListener(null)
        showLoading("")
    }

    fun showContent() = hideLoading()

    fun showEmpty() = showText("暂无数据", null)

    /**
     * retryListener is read at tap time, so it may be set before or after showRetry; while unset,
     * the tap does nothing.
     */
    fun showRetry() = showText("加载失败，点击重试", OnClickListener { retryListener?.onRetryClick() })

    fun setOnRetryClickListener(listener: OnRetryClickListener) {
        retryListener = listener
    }

    private fun showText(text: String, onClick: OnClickListener?) {
        removeAllViews()
        addView(TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnClickListener(onClick)
        // Keeps the overlay clickable even when onClick is null, so taps on the empty state stop
        // here instead of reaching the views below.
        isClickable = true
        visibility = View.VISIBLE
        bringToFront()
    }
}
