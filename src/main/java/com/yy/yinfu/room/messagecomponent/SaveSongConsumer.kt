/*
 * Takes a song, ignoring null, and writes its name, singer and uploader as a LastSongItemEntry
 * through ISongService on an IO thread. A failed write is only logged.
 */
package com.yy.yinfu.room.messagecomponent

import com.yy.yinfu.arch.roomdb.bean.LastSongItemEntry
import com.yy.yinfu.room.song.ISongService
import io.reactivex.Completable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import proto.nano.SongDef
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

/**
 * Keeps a song the user has just sung or requested among the user's last songs.
 */
class SaveSongConsumer(private val songId: Long) : Consumer<SongDef.SongItem?> {
    override fun accept(song: SongDef.SongItem?) {
        // The entry is stored under the id given to the constructor, not under song.id.
        song ?: return
        // the store takes no writes on the main thread
        Completable.fromAction {
            ServiceManager.getService(ISongService::class.java)
                ?.savaSong2LocalDB(LastSongItemEntry(songId, song.name, song.singer, song.uploader))
        }.subscribeOn(Schedulers.io()).subscribe({}, { KLog.error("SaveSongConsumer", "last songs: $it") })
    }
}
