package com.yy.yinfu.room.api.foundation

/** How many members a room has now. */
class KRoomStatus(val roomId: Long, val memberCount: Int)
