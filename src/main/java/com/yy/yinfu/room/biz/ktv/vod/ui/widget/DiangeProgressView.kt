/*
 * Draws the whole view in the track paint, then a fill from the left whose width is the shown
 * value's share of max. setRange sets max and how long a move lasts. setProgress animates the
 * shown value from wherever it is to the clamped target and calls back when the move ends.
 */
package com.yy.yinfu.room.biz.ktv.vod.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A song's download progress: a bar filled to the progress of its range, moving to a new value in the time given. */
class DiangeProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val track = Paint().apply { color = Color.parseColor("#555555") }
    private val fill = Paint().apply { color = Color.parseColor("#FE5823") }
    private var max = 100L
    private var duration = 0L
    /**
     * The value drawn now, from 0 to max. Each move starts from it, so a move that is cut short
     * resumes from where it stopped.
     */
    private var shown = 0f
    private var animator: ValueAnimator? = null

    /** The progress that fills the bar, and the ms a move to a new progress takes. */
    fun setRange(max: Long, duration: Long) {
        this.max = max
        this.duration = duration
    }

    /** Moves the bar to progress (told as its description), then calls onEnd. */
    fun setProgress(progress: Long, onEnd: () -> Unit) {
        contentDescription = "$progress/$max"
        // Cancelling the old move still runs its onAnimationEnd, so the earlier onEnd is called
        // too.
        animator?.cancel()
        // The target is clamped to 0..max. With max 100, progress 150 moves the bar to 100, while
        // the description still reads 150/100.
        animator = ValueAnimator.ofFloat(shown, progress.coerceIn(0, max).toFloat()).setDuration(duration).apply {
            addUpdateListener {
                shown = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = onEnd()
            })
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), track)
        // The fill width is width times shown over max. For example, a view 300 px wide with max
        // 200 and shown 50 gets a fill 75 px wide.
        canvas.drawRect(0f, 0f, width * shown / max, height.toFloat(), fill)
    }
}
