/*
 * Manages the host's mic seats by reading a seat's state from RoomMikeCenter by position, flipping
 * it between locked (2) and open (1), and refreshing the seat list. Every RxJava subscription goes
 * into one CompositeDisposable, and onViewModelDestroy clears it. Sly subscription starts in
 * onViewModelCreate and ends in onViewModelDestroy, so the two must stay paired. Seat-list refresh
 * results reach the UI through mUpdateSeatSucc.
 */
package com.yy.yinfu.room.biz.roommike.vm

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.yy.yinfu.arch.viewmodel.FragmentViewModel
import com.yy.yinfu.room.ktvservice.RoomMikeCenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import proto.nano.MikeCli
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

/**
 * <p> 主持麦序管理逻辑Model </p>
 *
 */
class HostMikeSeatMgrViewModel(app: Application) : FragmentViewModel(app) {

    private val TAG = "HostMikeSeatMgrViewModel"

    val mUpdateSeatSucc = MutableLiveData<Boolean>()

    private val mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onViewModelCreate(context: Context) {
        super.onViewModelCreate(context)

        Sly.instance.subscribe(this)
    }

    /**
     * 是否锁定麦位信息
     *
     * @param pos
     */
    fun isCurLockStat(pos: Int): Boolean {

        //获取Pos对应的麦位信息
        val mikeItem = RoomMikeCenter.INSTANCE.findSeatByPosition(pos)
        val item = mikeItem?.data

        // A missing seat or missing data counts as stat 1, so an unknown position reads as
        // unlocked. For example, stat 2 gives true, and stat 1, 0 or null gives false.
        var stat: Int = item?.stat ?: 1

        return stat == 2
    }

    /**
     * 锁麦 or 开麦
     *
     * @param pos  麦位信息
     */
    fun doLockOrUnlockSeat(pos: Int) {

        //获取Pos对应的麦位信息
        val mikeItem = RoomMikeCenter.INSTANCE.findSeatByPosition(pos)

        val item = mikeItem?.data

        // curStat is sent as the seat's current state alongside the requested one, and uses the
        // same default of 1 as isCurLockStat.
        var curStat: Int = item?.stat ?: 1

        // isCurLockStat looks the seat up again. Locked (2) targets 1, and any other stat targets
        // 2, so stat 0 or a missing seat gets a lock request. The response and errors are only
        // logged, and no LiveData is updated.
        val targetStat: Int = when (isCurLockStat(pos)){
            true -> 1
            else -> 2
        }

        //锁麦/开麦操作
        mCompositeDisposable.add(
                RoomMikeCenter.INSTANCE
                        //更改麦位状态
                        .changeSeatStatus(0, pos, targetStat, curStat)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<MikeCli.ChangeMikeStatRsp> { response ->
                            KLog.info(TAG, "changeMikeStatus result:${response.result}, pos:${response.pos}, stat:${response.stat}")
                        }, Consumer<Throwable> { throwable ->
                            KLog.info(TAG, "changeMikeStatus error:$throwable")
                        })
        )
    }

    fun updateMikeList() {
        mCompositeDisposable.add(
                RoomMikeCenter.INSTANCE.updateMikeList().subscribe(
                        Consumer<Boolean> {
                            // On success the emitted Boolean is published. Errors go to the empty
                            // consumer, so mUpdateSeatSucc keeps its old value on failure.
                            mUpdateSeatSucc.value = it
                        }, Consumer<Throwable> {
                        }
                )
        )
    }

    override fun onViewModelDestroy() {
        super.onViewModelDestroy()
        // clear() disposes pending seat requests so their callbacks do not run after destroy.
        mCompositeDisposable.clear()
        Sly.instance.unSubscribe(this)
    }
}
