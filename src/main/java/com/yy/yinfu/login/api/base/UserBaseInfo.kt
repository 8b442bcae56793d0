package com.yy.yinfu.login.api.base

import org.json.JSONObject

/**
 * The signed-in user's profile, kept as the profile JSON that the server returns.
 */
class UserBaseInfo(profile: String = "{}") {
    private val json = JSONObject(profile)

    fun setUid(uid: Long) {
        json.put("uid", uid)
    }

    fun getName(): String = json.optString("nick")

    fun getHeadUrl(): String = json.optString("logo")

    fun getJSONString(): String = json.toString()

    override fun toString(): String = json.toString()
}
