/*
 * Decodes base64 text. Malformed input makes Base64.decode throw IllegalArgumentException.
 */
package com.yy.yinfu.utils

import android.util.Base64

object EncodeUtils {
    /** The bytes of a base64 text; none for a null one. */
    @JvmStatic
    fun base64Decode(text: String?): ByteArray = Base64.decode(text ?: "", Base64.DEFAULT)
}
