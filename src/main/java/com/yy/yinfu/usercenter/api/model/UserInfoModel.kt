/*
 * Parses one profile JSON text once, at construction, and exposes its fields read-only.
 */
package com.yy.yinfu.usercenter.api.model

import org.json.JSONObject

/** A user's public info, from the server's profile JSON; updateTime is when it was fetched, in seconds. */
class UserInfoModel(info: String) {
    /**
     * The constructor throws JSONException when info is not a JSON object. For absent keys,
     * optLong gives 0 and optString gives an empty string, not null.
     */
    private val json = JSONObject(info)
    val uid: Long = json.optLong("uid")
    val nickName: String? = json.optString("nick")
    val avatarUrl: String? = json.optString("logo")
    val updateTime: Long = System.currentTimeMillis() / 1000

    override fun toString() = "UserInfoModel($json)"
}
