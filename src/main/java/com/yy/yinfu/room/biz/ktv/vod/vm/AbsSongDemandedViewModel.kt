/*
 * Registers one listener for all song request states with RoomVodCenter when constructed, and
 * removes it in onCleared. The listener forwards a state to demandState only if its song id went
 * through demandSong on this model, so requests made elsewhere stay out. demandSong records the id
 * before committing, so a state that arrives during the commit is not dropped.
 */
package com.yy.yinfu.room.biz.ktv.vod.vm

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.yy.yinfu.arch.viewmodel.AppViewModel
import com.yy.yinfu.room.ktvservice.IRoomVodService
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import com.yy.yinfu.room.ktvservice.SongDemandedState

/** A song list's requests: the user requests a song, and the states of the songs asked for here are told. */
abstract class AbsSongDemandedViewModel(app: Application) : AppViewModel(app) {
    private val demandState = MutableLiveData<SongDemandedState>()
    /**
     * Ids are never removed, so every later state of a song requested once here is forwarded.
     */
    private val demanded = mutableSetOf<Long>()
    private val listener = IRoomVodService.IDemandedSongListener { state ->
        if (state.songId in demanded) {
            demandState.value = state
        }
    }

    init {
        RoomVodCenter.INSTANCE.regDemendedAllSongListener(listener)
    }

    fun getDemandState(): LiveData<SongDemandedState> = demandState

    /** The user has fewer songs in the room's list than one may have. */
    fun canDemandMore(): Boolean = RoomVodCenter.INSTANCE.getMySelectedSongList().size < RoomVodCenter.INSTANCE.getMaxSongSize()

    fun demandSong(songId: Long) {
        demanded += songId
        RoomVodCenter.INSTANCE.commitDemandSong(songId)
    }

    override fun onCleared() {
        RoomVodCenter.INSTANCE.unRegDemendedAllSongListener(listener)
        super.onCleared()
    }
}
