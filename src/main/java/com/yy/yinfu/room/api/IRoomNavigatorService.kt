/*
 * Each call starts one room screen from the given context; only toRoom needs to know which room,
 * by its roomId.
 */
package com.yy.yinfu.room.api

import android.content.Context

/**
 * Opens the room screens: a room, room creation, the room's settings and the owner's card.
 */
interface IRoomNavigatorService {
    fun toRoom(context: Context, roomId: Long)

    fun toRoomCreator(cxt: Context)

    fun toRoomSetting(cxt: Context)

    fun toRoomCard(cxt: Context)
}
