package com.yy.yinfu.room.ktvservice.event

/** The room's song songId, sung by uid, started playing. */
class MvPlayEvent(val songId: Long, val uid: Long)

/** The room's song ended. */
class MvPauseEvent(val songId: Long, val uid: Long)

/** The room's song was stopped. */
class MvStopEvent(val songId: Long, val uid: Long)

/** The user's own song ended. */
class MvSecondaryEvent(val songId: Long, val uid: Long)

/** The user's own song is being prepared. */
class MvSingingEvent(val songId: Long, val uid: Long)

/** The MV's state as the server last told it. */
class MvPlayingInfoEvent(val status: Long, val singerUid: Long, val songId: Long)
