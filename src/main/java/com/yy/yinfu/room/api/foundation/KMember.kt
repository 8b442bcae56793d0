package com.yy.yinfu.room.api.foundation

/** A member of a room, with the role that was asked about ("" for none). */
class KMember(val uid: Long, val role: String = "")
