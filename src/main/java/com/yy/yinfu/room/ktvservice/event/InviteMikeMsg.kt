package com.yy.yinfu.room.ktvservice.event

/** uid is invited to the seat at pos of room rid. */
class InviteMikeMsg(val uid: Long, val rid: Long, val pos: Int)
