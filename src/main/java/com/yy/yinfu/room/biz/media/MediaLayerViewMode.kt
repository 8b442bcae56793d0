/*
 * Holds the room MV's state for the media layer. refreshMvState asks RoomMvCenter to update,
 * copies singer, song and flowers into plain fields, and then posts the status.
 */
package com.yy.yinfu.room.biz.media

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.yy.yinfu.arch.viewmodel.FragmentViewModel
import com.yy.yinfu.room.ktvservice.RoomMvCenter
import tv.athena.klog.api.KLog

/**
 * The room's MV for the media layer, as the MV service tells it: its state (0 nobody, 1 prepare, 2 playing, 3
 * end), its singer, song and flowers.
 */
class MediaLayerViewMode(app: Application) : FragmentViewModel(app) {
    private val state = MutableLiveData<Long>()
    /**
     * A read-only view, so only this model can post the state.
     */
    val mvState: LiveData<Long> get() = state
    var uid = 0L
    var songId = 0L
    var flowerNum = 0L

    /** Asks the MV service for the room's MV now. */
    fun refreshMvState() {
        // A null from updatePlayingInfo sends nothing. A false answer or an error leaves every
        // value as it was.
        RoomMvCenter.INSTANCE.updatePlayingInfo()?.subscribe({ told ->
            if (told) {
                val info = RoomMvCenter.INSTANCE.getMvPlayingInfo()
                uid = info.singerUid
                songId = info.songId
                flowerNum = info.flowerNum
                // Posted last, so uid, songId and flowerNum are already current when an mvState
                // observer runs.
                state.value = info.status
            }
        }, { KLog.error("MediaLayerViewMode", "playing info: $it") })?.let { compositeDisposable?.add(it) }
    }
}
