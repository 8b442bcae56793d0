package com.yy.yinfu.utils

import android.util.Base64

object EncodeUtils {

    /** The bytes of Base64 text; none for null. */
    @JvmStatic
    fun decode(text: String?): ByteArray = if (text == null) ByteArray(0) else Base64.decode(text, Base64.DEFAULT)
}
