package com.yy.yinfu.room.api.follow

/**
 * Following rooms.
 */
interface IRoomFollowService {
    fun unFollow(roomId: Long)
}
