/*
 * String helpers callable statically from Java. filterText turns each run of CR and LF into one
 * space, so "a\r\n\nb" becomes "a b".
 */
package tv.athena.util

object StringUtils {

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isNullOrEmpty(text: String?): Boolean = text.isNullOrEmpty()

    /** The text on one line: line breaks become spaces. */
    @JvmStatic
    fun filterText(text: String): String = text.replace(Regex("[\\r\\n]+"), " ")
}
