/*
 * Maps JSON text onto a class through one shared Gson instance.
 */
package com.yy.yinfu.utils

import com.google.gson.Gson

object JsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun <B> fromJson(json: String, clazz: Class<B>): B = gson.fromJson(json, clazz)
}
