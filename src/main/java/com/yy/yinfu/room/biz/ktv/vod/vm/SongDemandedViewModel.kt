/*
 * Loads two lists and reports each one's state through LiveData: hot songs from the song service
 * for the current room, and recently requested songs from the local database. Each load clears its
 * list, refills it and then posts 0 or 1, so an observer reacting to the state already gets the
 * new contents from the getter. Requests come from AbsSongDemandedViewModel, and pending loads are
 * disposed in onViewModelDestroy.
 */
package com.yy.yinfu.room.biz.ktv.vod.vm

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.yy.yinfu.arch.roomdb.AppDatabaseBuilder
import com.yy.yinfu.arch.roomdb.bean.LastSongItemEntry
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.song.ISongService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import proto.nano.SongCli
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

/**
 * The hot songs of the room and the songs the user requested lately, each list's state 0 when it
 * has songs and 1 when it has none; and their requests.
 */
class SongDemandedViewModel(app: Application) : AbsSongDemandedViewModel(app) {
    private val hotSongs = mutableListOf<SongCli.SongSimpleInfo>()
    private val hotSongStatus = MutableLiveData<Int>()
    private val lastSongs = mutableListOf<LastSongItemEntry>()
    private val listState = MutableLiveData<Int>()
    private val disposables = CompositeDisposable()

    fun fetchHotSongs() {
        // With no room service the id is 0, and the request is still sent.
        val roomId = ServiceManager.getService(IRoomApiService::class.java)?.currentRoomId ?: 0L
        disposables.add(ServiceManager.getService(ISongService::class.java)!!.getHotSongReq(roomId)!!
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rsp ->
                hotSongs.clear()
                // A non-zero result leaves the list empty, so it reads as state 1, just like an
                // empty reply.
                if (rsp.result == 0) {
                    hotSongs += rsp.songs
                }
                hotSongStatus.value = if (hotSongs.isEmpty()) 1 else 0
            }, {
                KLog.error(TAG, "hot songs: $it")
                // An error does not clear the list; only the state becomes 1.
                hotSongStatus.value = 1
            }))
    }

    fun getHotSongStatus(): LiveData<Int> = hotSongStatus

    /**
     * Returns the list this model refills, not a copy, so its contents change on the next load.
     */
    fun getHotSongs(): List<SongCli.SongSimpleInfo> = hotSongs

    fun loadLastSongs() {
        // The query runs on an io thread and the result is applied on the main thread, where
        // LiveData.setValue must run.
        disposables.add(Observable.fromCallable { AppDatabaseBuilder.database().lastSongItemDao().queryAll() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rows ->
                lastSongs.clear()
                lastSongs += rows
                listState.value = if (lastSongs.isEmpty()) 1 else 0
            }, {
                KLog.error(TAG, "last songs: $it")
                listState.value = 1
            }))
    }

    fun getListState(): LiveData<Int> = listState

    fun getLastSongs(): List<LastSongItemEntry>? = lastSongs

    override fun onViewModelDestroy() {
        disposables.dispose()
    }

    companion object {
        const val TAG = "SongDemandedViewModel"
    }
}
