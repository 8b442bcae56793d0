/*
 * Reserves a strip after every row and paints a rectangle inside it, so the divider takes its own
 * space instead of overlapping items; the setters change size, colour and insets before the list
 * draws.
 */
package com.yy.yinfu.uilib.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import tv.athena.util.common.DimensUtils

/** A line after each row of a list laid out in orientation: of a height (px) and a colour, inset by margins (dp). */
class LinearDividerDecoration(private val orientation: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint()
    /**
     * In pixels, default 1; the same value sizes both the reserved gap and the drawn rectangle.
     */
    private var height = 1
    private val margins = Rect()

    fun setDividerHeight(height: Int) {
        this.height = height
    }

    fun setDividerColor(color: Int) {
        paint.color = color
    }

    /**
     * Converts each dp value to pixels once, when set.
     */
    fun setMargin(context: Context?, left: Int, top: Int, right: Int, bottom: Int) {
        margins.set(DimensUtils.dpToPx(left.toFloat()), DimensUtils.dpToPx(top.toFloat()),
            DimensUtils.dpToPx(right.toFloat()), DimensUtils.dpToPx(bottom.toFloat()))
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Any orientation other than VERTICAL is treated as horizontal; the gap is added after
        // every row, the last one included.
        if (orientation == LinearLayoutManager.VERTICAL) outRect.set(0, 0, 0, height) else outRect.set(0, 0, height, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val row = parent.getChildAt(i)
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Draws inside the reserved gap with the margins shrinking it inward: with
                // row.bottom 100, height 4, top 1 and bottom 1 the rectangle spans y 101 to 103.
                c.drawRect((row.left + margins.left).toFloat(), (row.bottom + margins.top).toFloat(),
                    (row.right - margins.right).toFloat(), (row.bottom + height - margins.bottom).toFloat(), paint)
            } else {
                c.drawRect((row.right + margins.left).toFloat(), (row.top + margins.top).toFloat(),
                    (row.right + height - margins.right).toFloat(), (row.bottom - margins.bottom).toFloat(), paint)
            }
        }
    }
}
