/*
 * follow reports a code and message to onResult, while unFollow returns nothing to its caller.
 */
package com.yy.yinfu.room.api.follow

/**
 * Following rooms: follow, unfollow, and whether the user follows a room.
 */
interface IRoomFollowService {
    fun follow(roomId: Long, onResult: (Int, String) -> Unit)

    fun unFollow(roomId: Long)

    fun queryFollowStatus(roomId: Long, onResult: (Boolean) -> Unit)
}
