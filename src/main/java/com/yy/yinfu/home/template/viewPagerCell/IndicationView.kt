/*
 * A plain View that paints one drawable stretched over its whole size.
 */
package com.yy.yinfu.home.template.viewPagerCell

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View

/**
 * A page indicator dot: draws its drawable over its whole size.
 */
class IndicationView(context: Context) : View(context) {
    var drawable: Drawable? = null
        set(value) {
            field = value
            // Redraws as soon as the drawable changes.
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // Bounds are set on every draw, so the drawable follows any size change. A null drawable
        // draws nothing.
        drawable?.setBounds(0, 0, width, height)
        drawable?.draw(canvas)
    }
}
