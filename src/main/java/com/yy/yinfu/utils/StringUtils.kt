/*
 * Parses id text leniently after trimming spaces, e.g. " 42 " gives 42.
 */
package com.yy.yinfu.utils

object StringUtils {
    /** The number an id text holds; 0 when it holds none. */
    @JvmStatic
    fun safeParseLong(text: String?): Long = text?.trim()?.toLongOrNull() ?: 0L
}
