/*
 * Keeps LiveData for the selected list's code, its count and whether it plays on by itself, all
 * filled from RoomVodCenter after the list is re-read. init subscribes the model to Sly messages,
 * so each SongChangedMsg triggers loadSongList. release unsubscribes it, and onViewModelDestroy
 * disposes pending requests. getSongList reads RoomVodCenter on every call and keeps no copy of
 * its own.
 */
package com.yy.yinfu.room.biz.ktv.selectedsong.vm

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.yy.yinfu.arch.viewmodel.AppViewModel
import com.yy.yinfu.room.ktvservice.RoomMikeCenter
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import com.yy.yinfu.room.ktvservice.event.SongChangedMsg
import com.yy.yinfu.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import proto.nano.SongCli
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

/**
 * The room's selected list: its code (0 it has songs, 1 it has none, 2 it could not be read), its
 * count and whether it plays on by itself; read again when a song is requested or deleted.
 */
class SelectedSongViewModel(app: Application) : AppViewModel(app) {
    private val songListCode = MutableLiveData<Int>()
    private val songCount = MutableLiveData<Int>()
    private val animState = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()

    /**
     * Must run before change messages can reach onSongChanged. Pair it with release.
     */
    fun init() = Sly.instance.subscribe(this)

    fun loadSongList() {
        // Count and mode are set before the code, so an observer reacting to the code already
        // reads both as current. For example, three songs give count 3 and then code 0.
        disposables.add(RoomVodCenter.INSTANCE.updateSelectedSongList().subscribe({ read ->
            if (read) {
                songCount.value = getSongList().size
                animState.value = isAutoPlay()
                songListCode.value = if (getSongList().isEmpty()) 1 else 0
            } else {
                // A read that returns false leaves count and mode as they were and sets only code
                // 2.
                songListCode.value = 2
            }
        }, {
            KLog.error(TAG, "selected list: $it")
            songListCode.value = 2
        }))
    }

    /**
     * Any SongChangedMsg re-reads the whole list, whichever song changed.
     */
    @MessageBinding
    fun onSongChanged(msg: SongChangedMsg) = loadSongList()

    fun getSongListCode(): LiveData<Int> = songListCode

    fun getSongCount(): LiveData<Int> = songCount

    fun getAnimState(): LiveData<Boolean> = animState

    fun getSongList(): List<SongCli.SongListItem> = RoomVodCenter.INSTANCE.getSelectedSongList()

    /** Queues the user for the mic: a free seat, else the queue before the seats. */
    fun playFirstSong() {
        disposables.add(RoomMikeCenter.INSTANCE.gainMikeAuto().observeOn(AndroidSchedulers.mainThread()).subscribe({ queued ->
            ToastUtils.show(if (queued) "排麦成功" else "排麦失败")
        }, {
            KLog.error(TAG, "queue for mic: $it")
            ToastUtils.show("排麦失败")
        }))
    }

    /**
     * True while the user's own songs are fewer than the maximum. With a maximum of 5, four songs
     * of his own give true and five give false.
     */
    fun canAddSong(): Boolean = RoomVodCenter.INSTANCE.getMySelectedSongList().size < RoomVodCenter.INSTANCE.getMaxSongSize()

    /** 0 plays the list on by itself, 1 doesn't. */
    fun setAutoPlayMode(mode: Int) {
        // On success, animState is recomputed from RoomVodCenter rather than taken from mode. An
        // error leaves it unchanged.
        disposables.add(RoomVodCenter.INSTANCE.setSongListType(mode).subscribe({ animState.value = isAutoPlay() },
            { KLog.error(TAG, "list type: $it") }))
    }

    /**
     * List type 0 matches mode 0 in setAutoPlayMode.
     */
    fun isAutoPlay(): Boolean = RoomVodCenter.INSTANCE.getSongListType() == 0

    /**
     * Only stops message delivery. Requests already sent still complete until onViewModelDestroy
     * disposes them.
     */
    override fun release() {
        Sly.instance.unSubscribe(this)
    }

    override fun onViewModelDestroy() {
        disposables.dispose()
    }

    companion object {
        const val TAG = "SelectedSongViewModel"
    }
}
