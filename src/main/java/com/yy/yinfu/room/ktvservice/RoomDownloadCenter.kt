/*
 * A single instance forwards every download call to its delegate through Kotlin delegation. It
 * hands out the same delegate as the lifecycle, so joining and leaving reach the object that holds
 * the downloads.
 */
package com.yy.yinfu.room.ktvservice

import com.yy.yinfu.room.ktvservice.delegate.RoomDownloadServiceDelegate

/**
 * The room's song downloads: its delegate does the work and drops them when the room is left.
 */
class RoomDownloadCenter private constructor(private val delegate: RoomDownloadServiceDelegate) :
    ISongDownloadService by delegate {
    val roomServiceLifecycle: IRoomServiceLifecycle get() = delegate

    companion object {
        val INSTANCE = RoomDownloadCenter(RoomDownloadServiceDelegate())
    }
}
