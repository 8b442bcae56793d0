package com.yy.yinfu.room.messagecomponent

import com.yy.yinfu.arch.roomdb.bean.LastSongItemEntry
import com.yy.yinfu.room.song.ISongService
import io.reactivex.functions.Consumer
import proto.nano.SongDef
import tv.athena.core.service.ServiceManager

/**
 * Keeps a song the user has just sung among the user's last songs.
 */
class SaveSongConsumer(private val songId: Long) : Consumer<SongDef.SongItem?> {
    override fun accept(song: SongDef.SongItem?) {
        song ?: return
        ServiceManager.getService(ISongService::class.java)
            ?.savaSong2LocalDB(LastSongItemEntry(songId, song.name, song.singer, song.uploader))
    }
}
