package com.yy.yinfu.room.api.foundation

/**
 * The room the user is in.
 */
interface IRoomApiService {
    val currentRoom: KRoomInfo?

    /** 0 when the user is in no room. */
    val currentRoomId: Long
}
