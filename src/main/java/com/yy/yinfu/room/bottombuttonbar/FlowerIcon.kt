/*
 * Shows the flower drawable with an orange progress arc stroked over it. setFlowerProgress turns a
 * count into a sweep angle and invalidates. onDraw then fits the arc rectangle to iconSize, which
 * onMeasure resets to the drawable's minimum width. The arc starts at -180 degrees, the left edge,
 * and a positive sweep runs clockwise.
 */
package com.yy.yinfu.room.bottombuttonbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.widget.ImageView

import com.yy.yinfu.room.R

import tv.athena.util.common.DimensUtils

/**
 * 鲜花变化图标
 */
class FlowerIcon(context: Context) : ImageView(context) {
    companion object {

    }

    private var paint = Paint()
    private var iconSize = DimensUtils.dpToPx(32f)
    private var strokeWidth = DimensUtils.dpToPx(2f)
    private var startAngle = -180f
    private var currentAngle = 0f //当前比例
    private var degRectF: RectF? = null

    init {
        setImageDrawable(context.resources.getDrawable(R.drawable.flower_btn))
        paint.setStrokeWidth(strokeWidth.toFloat())
        paint.setColor(Color.parseColor("#FE5823"))
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        degRectF = RectF(0f, 0f, iconSize.toFloat(), iconSize.toFloat())
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Replaces the 32dp default with the drawable's own minimum width, so the ring matches the
        // image.
        iconSize = this.drawable.minimumWidth
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Inset by half the stroke so the line stays inside the icon: with a 4px stroke and
        // iconSize 96, the rectangle runs from 2 to 94.
        degRectF?.set(
                0f + strokeWidth / 2,
                0f + strokeWidth / 2,
                iconSize.toFloat() - strokeWidth / 2,
                iconSize.toFloat() - strokeWidth / 2
        )
        canvas?.drawArc(degRectF, startAngle, currentAngle, false, paint);
    }

    fun setFlowerProgress(number:Int){
        // Maps a count out of 60 onto a full circle: 15 gives 90 degrees, a quarter ring, and 30
        // gives half.
        currentAngle = number.toFloat() / 60 * 360f
        invalidate()
    }

}
