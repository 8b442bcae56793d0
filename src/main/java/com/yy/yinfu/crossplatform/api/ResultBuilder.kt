/*
 * Builds the JSON object a native method hands back to its page.
 */
package com.yy.yinfu.crossplatform.api

import org.json.JSONObject

/**
 * The JSON answer of a native method: code ("0" for success), msg and data.
 */
object ResultBuilder {
    /**
     * A null data is stored as an empty string, because JSONObject.put with null removes the key;
     * this way the page always finds a data key.
     */
    fun build(code: String, msg: String, data: Any?): Any =
        JSONObject().put("code", code).put("msg", msg).put("data", data ?: "")
}
