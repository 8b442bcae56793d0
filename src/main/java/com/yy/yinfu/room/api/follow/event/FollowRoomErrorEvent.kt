package com.yy.yinfu.room.api.follow.event

/** A room could not be unfollowed. */
class FollowRoomErrorEvent(val errCode: Int, val roomId: Long, val msg: String)
