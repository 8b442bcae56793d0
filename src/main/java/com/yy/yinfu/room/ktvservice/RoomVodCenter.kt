package com.yy.yinfu.room.ktvservice

import com.yy.yinfu.room.song.ISongService
import io.reactivex.Observable
import proto.nano.SongDef
import tv.athena.core.service.ServiceManager

/**
 * The room's song requests. A song is looked up with the song service.
 */
class RoomVodCenter private constructor() {
    /** Nothing of the song requests is kept per room yet. */
    val roomServiceLifecycle: IRoomServiceLifecycle = object : IRoomServiceLifecycle {
        override fun onJoined() {
        }

        override fun onLeaved() {
        }
    }

    /** The song, once the song service has it; nothing when it has not. */
    fun getSongItem(songId: Long): Observable<SongDef.SongItem?> =
        ServiceManager.getService(ISongService::class.java)?.getCliSongInfoReq(songId)
            ?.filter { it.result == 0 && it.song != null }?.map { it.song } ?: Observable.empty()

    companion object {
        val INSTANCE = RoomVodCenter()
    }
}
