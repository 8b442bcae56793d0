/*
 * block receives a ShareInfo whose result must be checked before the rest is read.
 */
package com.yy.yinfu.room.api

import com.yy.yinfu.room.api.share.ShareInfo

/**
 * A room's share information, for sharing the room.
 */
interface IShareInfoService {
    fun queryShareInfo(roomId: Long, uid: Long, block: (ShareInfo) -> Unit)
}
