package com.yy.yinfu.uilib.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/** An image of a share target on the room creation screen (its layout here has none). */
class CheckableImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
