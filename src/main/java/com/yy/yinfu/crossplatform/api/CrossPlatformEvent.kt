/*
 * Builds {"type":…,"data":…} JSON text; a NaN or infinite number passed as data makes
 * JSONObject.put throw.
 */
package com.yy.yinfu.crossplatform.api

import org.json.JSONObject

/**
 * An event sent to a page: its type and data, as JSON text.
 */
object CrossPlatformEvent {
    fun create(type: String, data: Any): String? = JSONObject().put("type", type).put("data", data).toString()
}
