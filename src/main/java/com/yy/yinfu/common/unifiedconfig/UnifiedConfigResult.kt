/*
 * Holds the parsed reply; either field is null when the server leaves it out, so callers check
 * code() before reading data().
 */
package com.yy.yinfu.common.unifiedconfig

/** The config center's answer: code 0 with each key's JSON value, or another code. */
class UnifiedConfigResult(private val code: Int?, private val data: Map<String, String>?) {
    fun code() = code

    fun data() = data

    override fun toString() = "UnifiedConfigResult(code=$code, data=$data)"
}
