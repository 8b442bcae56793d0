package com.yy.yinfu.room.api

import android.content.Context

/**
 * Shows a user's profile card. The caller passes the Context on each call.
 */
interface IRoomCardManagerService {
    /**
     * 显示房间用户资料卡片
     * @param uid Long
     * @param cxt Context
     */
    fun showRoomPersonCard(uid: Long, cxt: Context)
}
