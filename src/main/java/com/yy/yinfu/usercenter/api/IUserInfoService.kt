package com.yy.yinfu.usercenter.api

import com.yy.yinfu.usercenter.api.model.UserInfoModel

/**
 * Other users' profiles; null when they can't be had.
 */
interface IUserInfoService {
    fun getUserInfo(uid: Long, block: (data: UserInfoModel?) -> Unit)

    fun getUserInfoWithCache(uid: Long, block: (data: UserInfoModel?) -> Unit)
}
