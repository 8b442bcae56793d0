/*
 * Null-or-empty checks for strings, int arrays and maps; every overload counts null as empty.
 */
package tv.athena.util

object EmptyUtils {

    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    fun isEmpty(array: IntArray?): Boolean = array == null || array.isEmpty()

    fun isEmpty(map: Map<*, *>?): Boolean = map == null || map.isEmpty()
}
