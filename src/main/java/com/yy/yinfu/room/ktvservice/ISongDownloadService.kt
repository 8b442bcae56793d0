/*
 * Declares the song download calls. Progress for a song reaches only the listeners registered
 * under its id with regDownloadListener, and RoomVodCenter registers one for each request before
 * it calls commitDownload.
 */
package com.yy.yinfu.room.ktvservice

import io.reactivex.Observable
import proto.nano.SongDef

/**
 * Downloads a song's accompaniment and voice files, and tells each song's listeners how it goes.
 */
interface ISongDownloadService {
    fun commitDownload(song: SongDef.SongItem)

    fun cancelAll()

    fun cancelDownload(songId: Long)

    fun isSongFileExitsAndValid(song: SongDef.SongItem): Observable<Boolean>

    fun getLocalAccompanyFilePath(song: SongDef.SongItem): String?

    fun getLocalOriginalFilePath(song: SongDef.SongItem): String?

    fun getSongDownloadedState(songId: Long): SongDownloadedState?

    fun regDownloadListener(songId: Long, listener: IDownloadListener)

    fun unRegDownloadListener(songId: Long, listener: IDownloadListener?)

    /**
     * Drops every listener of the song at once.
     */
    fun unRegDownloadListener(songId: Long)

    interface IDownloadListener {
        fun onStart(songId: Long)

        fun onProgress(songId: Long, progress: Float)

        fun onSuccess(songId: Long)

        fun onError(songId: Long)
    }
}
