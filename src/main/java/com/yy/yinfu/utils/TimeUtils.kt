/*
 * Converts fixed-format time text to epoch milliseconds, and formats milliseconds for display
 * using the device's date settings.
 */
package com.yy.yinfu.utils

import android.content.Context
import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Locale

object TimeUtils {
    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    /** The milliseconds of a "yyyy-MM-dd HH:mm:ss" time; -1 when it is not one. */
    @JvmStatic
    fun parseTime(time: String?): Long =
        try {
            // Locale.US keeps the digits parsing the same on any device, and the text is read in
            // the device's time zone. A null time becomes "", which throws ParseException and
            // gives -1. parse ignores trailing text after a valid time.
            SimpleDateFormat(PATTERN, Locale.US).parse(time ?: "")?.time ?: -1
        } catch (e: java.text.ParseException) {
            -1
        }

    /** The time of day when millis is today, else the date. */
    @JvmStatic
    fun formatTime(context: Context, millis: Long): String =
        DateUtils.formatDateTime(context, millis,
            if (DateUtils.isToday(millis)) DateUtils.FORMAT_SHOW_TIME else DateUtils.FORMAT_SHOW_DATE)
}
