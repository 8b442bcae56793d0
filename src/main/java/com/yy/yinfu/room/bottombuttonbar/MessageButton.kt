/*
 * A tappable "say something" pill: a FrameLayout that paints a translucent rounded rectangle
 * behind a left-padded hint TextView and opens the keyboard input dialog when clicked. The owner
 * must assign fragmentManager before the first click. showKeyBoard reuses the dialog already
 * registered under its tag and shows it only when it is not yet added.
 */
package com.yy.yinfu.room.bottombuttonbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.yy.yinfu.arch.dialog.BaseDialogFragment
import com.yy.yinfu.room.bottombuttonbar.keyboard.KeyBoardInputFragment

import tv.athena.util.common.DimensUtils

/**
 * 底部说点什么按钮
 *
 */
class MessageButton(context: Context) : FrameLayout(context) {
    companion object {
    }


    /**
     * Set by the owning view; it hosts and is searched for KeyBoardInputFragment.
     */
    public var fragmentManager: FragmentManager? = null
    private var paint = Paint()
    private var path: Path? = null
    private var mButtonWidth = DimensUtils.dpToPx(120f)
    private var mButtonHeight = DimensUtils.dpToPx(32f)
    private var roundRectF = RectF()
    private var radius = DimensUtils.dpToPx(18f)
    private var buttonTxt: TextView? = null

    init {
        paint.isAntiAlias = true
        paint.color = Color.parseColor("#27000000")
        // The background size is fixed at 120dp by 32dp, whatever size the view is measured at.
        roundRectF.set(0f, 0f, mButtonWidth.toFloat(), mButtonHeight.toFloat())
        path = Path()
        // A ViewGroup skips onDraw unless this flag is cleared, so without this line the rounded
        // background would never be painted.
        setWillNotDraw(false)

        buttonTxt = TextView(context)
        buttonTxt?.apply {
            gravity = Gravity.CENTER_VERTICAL
            text = "说点什么..."
            setPadding(DimensUtils.dpToPx(12f), 0, 0, 0)
            setTextColor(Color.parseColor("#7BFFFFFF"))
            textSize = DimensUtils.dpToPx(5f).toFloat()
        }?.let { addView(it) }

        var mButtonClick = object : View.OnClickListener {
            override fun onClick(view: View?) {
                showKeyBoard()
            }
        }
        // The listener is on the whole frame, so a tap on the hint text opens the keyboard too.
        this.setOnClickListener(mButtonClick)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // 每次绘制前清空路径，避免圆角矩形重复累加
        path?.reset()
        path?.addRoundRect(roundRectF, radius.toFloat(), radius.toFloat(), Path.Direction.CCW)
        canvas?.drawPath(path, paint)
    }


    /**
     * 显示键盘输入框
     */
    private fun showKeyBoard() {
        // A dialog already registered under the tag is reused, and a new one is made only when
        // none is found.
        val baseDialogFragment = (fragmentManager?.findFragmentByTag("KeyBoardInputFragment")
                ?: KeyBoardInputFragment.newInstance()) as BaseDialogFragment
        // Stops a second show of the same dialog when the button is tapped while it is still open.
        if (!baseDialogFragment.isAdded) {
            baseDialogFragment.show(fragmentManager, "KeyBoardInputFragment")
        }
    }
}
