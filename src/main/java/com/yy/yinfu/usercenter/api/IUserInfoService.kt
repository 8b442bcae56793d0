/*
 * Answers arrive through a callback block rather than a return value, and users are looked up by a
 * Long uid.
 */
package com.yy.yinfu.usercenter.api

import com.yy.yinfu.usercenter.api.model.UserInfoModel

/**
 * Users' public info (nick, avatar), from the server; null when it can't be had.
 */
interface IUserInfoService {
    fun getUserInfo(uid: Long, block: (data: UserInfoModel?) -> Unit)

    fun getUserInfoWithCache(uid: Long, block: (data: UserInfoModel?) -> Unit)
}
