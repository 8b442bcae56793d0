package com.yy.yinfu.uilib.widget

import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/** An image in text, aligned to the line as verticalAlignment says (2: centred). */
class AlignImageSpan(drawable: Drawable, verticalAlignment: Int) : ImageSpan(drawable, verticalAlignment)
