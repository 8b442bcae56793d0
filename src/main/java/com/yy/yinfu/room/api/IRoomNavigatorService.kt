package com.yy.yinfu.room.api

import android.content.Context

/**
 * Opens the room screens.
 */
interface IRoomNavigatorService {
    fun toRoom(context: Context, roomId: Long)

    fun toRoomCreator(cxt: Context)

    fun toRoomSetting(cxt: Context)

    fun toRoomCard(cxt: Context)
}
