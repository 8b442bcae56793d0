package com.yy.yinfu.room.ktvservice

import com.yy.yinfu.room.ktvservice.delegate.RoomMikeServiceDelegate
import com.yy.yinfu.room.ktvservice.delegate.RoomMvServiceDelegate

/** The room's mike service: its delegate does the work and takes part in joining and leaving. */
internal fun createMikeInstance(): IRoomMikeService =
    RoomMikeServiceDelegate().let { RoomMikeCenter(it).apply { lifecycleHolder = it } }

/** The room's MV service, made the same way. */
internal fun createMvInstance(): IRoomMvService =
    RoomMvServiceDelegate().let { RoomMvCenter(it).apply { lifecycleHolder = it } }
