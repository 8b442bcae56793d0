/*
 * Reads the default locale on every call, so the results follow any change to it.
 */
package tv.athena.util

import java.util.Locale

object LocaleUtil {
    fun country(): String = Locale.getDefault().country

    fun language(): String = Locale.getDefault().language
}
