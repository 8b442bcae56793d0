package com.yy.yinfu.room.ktvservice

import com.yy.yinfu.http.download.api.StateInfo

/** The last download state of a song. */
class SongDownloadedState(val songId: Long, var stateInfo: StateInfo)
