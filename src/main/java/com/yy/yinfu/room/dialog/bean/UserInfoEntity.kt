/*
 * Gson fills it: "rescode" and "logo" map to resultCode and avatar, and the rest map by name.
 * Absent fields keep their defaults (resultCode -1, empty extra), and toString shows only the
 * code, the uid and extra.
 */
package com.yy.yinfu.room.dialog.bean

import com.google.gson.annotations.SerializedName

/**
 * A user's card as the user info path answers it: the result code, the user, and extra facts
 * about the user for the viewer ("follow": 0 not followed, 1 followed, 2 each other).
 */
class UserInfoEntity {
    @SerializedName("rescode")
    var resultCode = -1
    var userInfo: UserInfo? = null
    var extra: Map<String, Any?> = emptyMap()

    class UserInfo {
        var uid = 0L
        var nick: String? = null
        @SerializedName("logo")
        var avatar: String? = null
        var flowerCount = 0L
    }

    override fun toString() = "UserInfoEntity(resultCode=$resultCode, uid=${userInfo?.uid}, extra=$extra)"
}
