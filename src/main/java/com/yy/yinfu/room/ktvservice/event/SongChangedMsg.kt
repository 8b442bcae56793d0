package com.yy.yinfu.room.ktvservice.event

/** The song list changed: uid requested (type 1) or deleted (type 2) targetUid's song songId. */
class SongChangedMsg(val type: Int, val uid: Long, val songId: Long, val targetUid: Long)
