package com.yy.yinfu.room.api.foundation

/** A room's info with its status. */
class KRoom(val info: KRoomInfo, val status: KRoomStatus)
