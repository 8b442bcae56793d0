package com.yy.yinfu.room.api.foundation

/**
 * The room the user is in.
 */
interface IRoomApiService {
    val currentRoom: KRoomInfo?
}
