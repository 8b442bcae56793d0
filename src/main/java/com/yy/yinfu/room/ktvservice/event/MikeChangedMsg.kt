package com.yy.yinfu.room.ktvservice.event

/** The seats changed: uid's seat, by optUid, with the change's type (1: took a seat). */
class MikeChangedMsg(val uid: Long, val optUid: Long, val type: Int)
