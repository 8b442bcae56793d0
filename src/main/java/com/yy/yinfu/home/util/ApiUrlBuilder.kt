/*
 * Joins encoded key=value pairs with "&" after the prefix, e.g. "a?" with k to "x y" gives
 * "a?k=x%20y".
 */
package com.yy.yinfu.home.util

import android.net.Uri

object ApiUrlBuilder {
    /** prefix (a path ending in "?") followed by the params, encoded, as a query. */
    fun buildUrl(prefix: String, params: Map<String, String>): String =
        prefix + params.entries.joinToString("&") { "${Uri.encode(it.key)}=${Uri.encode(it.value)}" }
}
