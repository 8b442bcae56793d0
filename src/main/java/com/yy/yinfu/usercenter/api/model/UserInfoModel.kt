package com.yy.yinfu.usercenter.api.model

import org.json.JSONObject

/**
 * A user's profile, from its JSON text; updateTime is when it was read, in seconds.
 */
class UserInfoModel(info: String) {
    private val json = JSONObject(info)
    val uid: Long = json.optLong("uid")
    val updateTime: Long = System.currentTimeMillis() / 1000

    override fun toString() = "UserInfoModel($json)"
}
