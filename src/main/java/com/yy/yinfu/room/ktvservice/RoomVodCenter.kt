/*
 * Keeps the room's selected song list and runs the user's song requests. commitDemandSong chains
 * the song's info, its download through RoomDownloadCenter, the request and a fresh read of the
 * list. Every step goes through update, which stores the song's SongDemandedState and tells the
 * listeners for all songs, then those for that song. tasks keeps one Disposable per song, so a
 * running request is not started twice and can be cancelled; leaving the room cancels them all.
 */
package com.yy.yinfu.room.ktvservice

import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.ktvservice.event.SongChangedMsg
import com.yy.yinfu.room.messagecomponent.SaveSongConsumer
import com.yy.yinfu.room.song.ISongService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import proto.nano.SongCli
import proto.nano.SongDef
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * The room's song requests: the room's selected list as the song service last told it, and the
 * user's requests (a song's files are downloaded, then the song is requested), with each song's
 * request state told to its listeners. Used on the main thread.
 */
class RoomVodCenter private constructor() : IRoomVodService {
    private val TAG = "RoomVodCenter"
    /**
     * Song info by id, filled from server replies by querySongInfo; for songs missing here,
     * getMySelectedSongList builds a stub from the list item.
     */
    private val songs = ConcurrentHashMap<Long, SongDef.SongItem>()
    /** The room's selected list, in its order; updated in place, so a list shown from it follows it. */
    private val selectedSongs = mutableListOf<SongCli.SongListItem>()
    /**
     * songListType and maxSongSize hold the server's values from the last good list read, and
     * songListType also from setSongListType; both start at 0.
     */
    private var songListType = 0
    private var maxSongSize = 0
    /**
     * A DONE entry stays here, but getSongDemandedState reports DONE only while the song is in the
     * list.
     */
    private val demandStates = LinkedHashMap<Long, SongDemandedState>()
    /**
     * A finished request's Disposable stays here, already disposed, until the song is cancelled.
     */
    private val tasks = LinkedHashMap<Long, Disposable>()
    private val allListeners = mutableListOf<IRoomVodService.IDemandedSongListener>()
    private val songListeners = LinkedHashMap<Long, MutableList<IRoomVodService.IDemandedSongListener>>()

    /** Joining a room reads its selected list; leaving drops the requests and the list. */
    val roomServiceLifecycle: IRoomServiceLifecycle = object : IRoomServiceLifecycle {
        override fun onJoined() {
            // A failed read is only logged and leaves the old list.
            updateSelectedSongList().subscribe({}, { KLog.error(TAG, "selected list: $it") })
        }

        override fun onLeaved() {
            // This also unregisters every request's download listener and drops all demand states.
            cancelAllCommit()
            selectedSongs.clear()
            maxSongSize = 0
        }
    }

    /**
     * Throws when no ISongService is registered, while roomId() and uid() fall back to 0.
     */
    private fun songService(): ISongService = ServiceManager.getService(ISongService::class.java)!!

    private fun roomId(): Long = ServiceManager.getService(IRoomApiService::class.java)?.currentRoomId ?: 0L

    private fun uid(): Long = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid ?: 0L

    /**
     * Answers from the cache only when isCacheFirst is set. Otherwise it asks the server, caches
     * the song, and completes empty when the reply has a non-zero result or no song.
     */
    override fun querySongInfo(songId: Long, isCacheFirst: Boolean): Observable<SongDef.SongItem?> {
        val known = songs[songId]
        if (isCacheFirst && known != null) {
            return Observable.just(known)
        }
        return songService().getCliSongInfoReq(songId)!!.filter { it.result == 0 && it.song != null }
            .map { rsp -> rsp.song.also { songs[songId] = it } }
    }

    /**
     * The list is replaced only on result 0, on the main thread; any other result emits false and
     * keeps the old list and values.
     */
    override fun updateSelectedSongList(): Observable<Boolean> =
        songService().getSongListReq(roomId())!!.observeOn(AndroidSchedulers.mainThread()).map { rsp ->
            if (rsp.result == 0) {
                songListType = rsp.type
                maxSongSize = rsp.maxSize
                selectedSongs.clear()
                selectedSongs += rsp.songs
            }
            rsp.result == 0
        }

    /**
     * The live list, not a copy.
     */
    override fun getSelectedSongList(): List<SongCli.SongListItem> = selectedSongs

    /** The user's songs of the selected list, as far as they are known. */
    override fun getMySelectedSongList(): List<SongDef.SongItem> = selectedSongs.filter { it.uid == uid() }
        .map { item -> songs[item.sid] ?: SongDef.SongItem().apply { id = item.sid; name = item.name; singer = item.singer } }

    override fun setSongListType(type: Int): Observable<Boolean> =
        songService().setSongListTypeReq(roomId(), type)!!.observeOn(AndroidSchedulers.mainThread()).map { rsp ->
            if (rsp.result == 0) {
                songListType = type
            }
            rsp.result == 0
        }

    override fun getSongListType(): Int = songListType

    override fun getMaxSongSize(): Int = maxSongSize

    /**
     * Downloads the song's files (DOWNLOADING with the progress, DOWNLOADSUCC), then requests it:
     * DONE once the room's list has it, FAILED_CODE_1001 when the user may request no more,
     * DOWNLOADFAILED or FAILED otherwise. A request under way is not made twice.
     */
    override fun commitDemandSong(songId: Long) {
        // A live Disposable means a request for this song is under way; a finished or cancelled
        // one lets the song be requested again.
        if (tasks[songId]?.isDisposed == false) {
            return
        }
        val rid = roomId()
        // A song the server does not know becomes an error, which the error branch turns into
        // FAILED. The room id is read once above, so the request goes to the room the user was in
        // when asking.
        tasks[songId] = querySongInfo(songId).switchIfEmpty(Observable.error(NoSuchElementException("no song $songId")))
            .observeOn(AndroidSchedulers.mainThread())
            .concatMap { song -> download(song!!) }
            .concatMap { song -> songService().demandSongReq(rid, songId)!!.map { it.result to song } }
            .observeOn(AndroidSchedulers.mainThread())
            .concatMap { demanded -> if (demanded.first != 0) Observable.just(demanded) else updateSelectedSongList().map { demanded } }
            .subscribe({ (result, song) ->
                KLog.info(TAG, "demand song $songId: $result")
                // DONE is told only after the list has been read again, so the fresh list is in
                // place when listeners hear it. A reply of 1001 gives FAILED_CODE_1001, and any
                // other non-zero code gives FAILED, both with progress 0.
                when (result) {
                    0 -> {
                        update(SongDemandedState(songId, SongDemandedState.State.DONE, 1f))
                        // Type 1: the user requested a song for themselves.
                        Sly.instance.postMessage(SongChangedMsg(1, uid(), songId, uid()))
                        SaveSongConsumer(song.id).accept(song)
                    }
                    1001 -> update(SongDemandedState(songId, SongDemandedState.State.FAILED_CODE_1001, 0f))
                    else -> update(SongDemandedState(songId, SongDemandedState.State.FAILED, 0f))
                }
            }, { error ->
                KLog.error(TAG, "demand song $songId: $error")
                // A failed download has already sent DOWNLOADFAILED, which is kept. Other errors,
                // such as a failed reply or a failed list read, end as FAILED.
                if (demandStates[songId]?.state != SongDemandedState.State.DOWNLOADFAILED) {
                    update(SongDemandedState(songId, SongDemandedState.State.FAILED, 0f))
                }
            })
    }

    /** The song once its files are downloaded; the download's progress is told as the song's state. */
    private fun download(song: SongDef.SongItem): Observable<SongDef.SongItem> = Observable.create { emitter ->
        val listener = object : ISongDownloadService.IDownloadListener {
            // The Observable emits nothing while downloading; only onSuccess passes the song on.
            override fun onStart(songId: Long) = update(SongDemandedState(songId, SongDemandedState.State.DOWNLOADING, 0f))

            override fun onProgress(songId: Long, progress: Float) =
                update(SongDemandedState(songId, SongDemandedState.State.DOWNLOADING, progress))

            override fun onSuccess(songId: Long) {
                update(SongDemandedState(songId, SongDemandedState.State.DOWNLOADSUCC, 1f))
                emitter.onNext(song)
                emitter.onComplete()
            }

            override fun onError(songId: Long) {
                update(SongDemandedState(songId, SongDemandedState.State.DOWNLOADFAILED, 0f))
                // tryOnError drops the error if the request was already disposed, instead of
                // sending it to RxJava's global handler.
                emitter.tryOnError(IOException("download of song $songId failed"))
            }
        }
        // Set before registering, so disposing the request at any point, as cancelDemand does,
        // removes the listener.
        emitter.setCancellable { RoomDownloadCenter.INSTANCE.unRegDownloadListener(song.id, listener) }
        RoomDownloadCenter.INSTANCE.regDownloadListener(song.id, listener)
        // Started after the listener is in place, so reports sent at once still reach it.
        RoomDownloadCenter.INSTANCE.commitDownload(song)
    }

    private fun update(state: SongDemandedState) {
        demandStates[state.songId] = state
        // The lists are copied first, so a listener may unregister itself inside onUpdateState.
        allListeners.toList().forEach { it.onUpdateState(state) }
        songListeners[state.songId]?.toList()?.forEach { it.onUpdateState(state) }
    }

    override fun cancelDemand(songId: Long) {
        // Listeners are told nothing of the cancel; the song's state is just dropped.
        tasks.remove(songId)?.dispose()
        RoomDownloadCenter.INSTANCE.cancelDownload(songId)
        demandStates.remove(songId)
    }

    override fun cancelAllCommit() {
        // Copies the ids, because cancelDemand removes entries from tasks while looping. The clear
        // then also drops the states of requests that already ended.
        tasks.keys.toList().forEach { cancelDemand(it) }
        demandStates.clear()
    }

    /** Removes uid's song at pos of the selected list, then reads the list again. */
    override fun delSong(songId: Long, uid: Long, pos: Int): Observable<Boolean> =
        songService().deleteSongReq(roomId(), songId, uid, pos)!!.observeOn(AndroidSchedulers.mainThread())
            .concatMap { rsp ->
                if (rsp.result != 0) {
                    Observable.just(false)
                } else {
                    // uid() is the current user, who deletes the song; uid is the song's owner.
                    Sly.instance.postMessage(SongChangedMsg(2, uid(), songId, uid))
                    updateSelectedSongList()
                }
            }

    /**
     * Empty when uid has no such song in the list; otherwise the song's info from querySongInfo.
     */
    override fun findSelectedBySongId(uid: Long, songId: Long): Observable<SongDef.SongItem> =
        if (selectedSongs.any { it.sid == songId && it.uid == uid }) querySongInfo(songId).map { it!! } else Observable.empty()

    override fun findMySelectedBySongId(songId: Long): Observable<SongDef.SongItem> = findSelectedBySongId(uid(), songId)

    /** DONE while the user's song is in the selected list, else the state of its last request. */
    override fun getSongDemandedState(songId: Long): SongDemandedState? =
        if (isSongInMyCacheList(songId)) SongDemandedState(songId, SongDemandedState.State.DONE, 1f)
        else demandStates[songId]?.takeIf { it.state != SongDemandedState.State.DONE }

    override fun regDemendedAllSongListener(listener: IRoomVodService.IDemandedSongListener) {
        allListeners.add(listener)
    }

    override fun regDemendedSongListener(songId: Long, listener: IRoomVodService.IDemandedSongListener) {
        songListeners.getOrPut(songId) { mutableListOf() }.add(listener)
    }

    override fun unRegDemendedAllSongListener(listener: IRoomVodService.IDemandedSongListener) {
        allListeners.remove(listener)
    }

    override fun unRegDemendedSongListener(songId: Long, listener: IRoomVodService.IDemandedSongListener) {
        songListeners[songId]?.remove(listener)
    }

    override fun unRegDemendedSongListener(songId: Long) {
        songListeners.remove(songId)
    }

    /**
     * Matches both the song id and the current user's uid, so another user's copy of the song does
     * not count.
     */
    override fun isSongInMyCacheList(songId: Long): Boolean = selectedSongs.any { it.sid == songId && it.uid == uid() }

    companion object {
        val INSTANCE = RoomVodCenter()
    }
}
