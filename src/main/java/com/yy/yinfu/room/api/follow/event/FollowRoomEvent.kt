package com.yy.yinfu.room.api.follow.event

/** A room was followed (errCode 0) or could not be. */
class FollowRoomEvent(val errCode: Int, val roomId: Long, val msg: String)
