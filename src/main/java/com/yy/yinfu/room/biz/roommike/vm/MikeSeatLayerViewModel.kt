/*
 * Keeps a seat layer's view of the room's mic seats in LiveData, fed from RoomMikeCenter. On
 * creation it subscribes to the bus and asks for a list refresh. From then on, UpdateMikeListMsg
 * fills the seat map and the queue size, and MikeChangedMsg reloads the seat states from the
 * center's current seats. Seat requests and the lookup helpers query the center directly when
 * called, and destruction unsubscribes from the bus.
 */
package com.yy.yinfu.room.biz.roommike.vm

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.os.Bundle
import com.yy.yinfu.arch.viewmodel.FragmentViewModel
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.ktvservice.RoomMikeCenter
import com.yy.yinfu.room.ktvservice.event.MikeChangedMsg
import com.yy.yinfu.room.ktvservice.event.UpdateMikeListMsg
import io.reactivex.android.schedulers.AndroidSchedulers
import proto.nano.MikeCli
import tv.athena.annotation.MessageBinding
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

/**
 * The room's seats for the seat layer: who is on which seat and in what state, the queue for a
 * seat, and the user's own requests to take one.
 */
class MikeSeatLayerViewModel(app: Application) : FragmentViewModel(app) {
    private val seatMap = MutableLiveData<Map<Int, MikeCli.MikeItem?>>()
    /**
     * seatMap is set from the list message's own seats, while seatState is read back from
     * RoomMikeCenter on every change, so the two can differ until the next list message.
     */
    private val seatState = MutableLiveData<Map<Int, MikeCli.MikeItem?>>()
    private val paimaiNum = MutableLiveData<Int>()

    override fun onViewModelCreate(context: Context) {
        super.onViewModelCreate(context)
        // Subscribing before the refresh lets mike messages sent from here on reach the two
        // handlers below; the refresh's own result is dropped and a failure is only logged.
        Sly.instance.subscribe(this)
        compositeDisposable?.add(RoomMikeCenter.INSTANCE.updateMikeList()
            .subscribe({}, { KLog.info(TAG, "updateMikeList error: $it") }))
    }

    fun getSeatMapLiveData(): LiveData<Map<Int, MikeCli.MikeItem?>> = seatMap

    fun getSeatStateLiveData(): LiveData<Map<Int, MikeCli.MikeItem?>> = seatState

    fun getPaimaiNum(): LiveData<Int> = paimaiNum

    /** The queue dialog's arguments: the uids waiting for a seat. */
    fun preMikeListArg(): Bundle = Bundle().apply {
        // The uids keep the center's queue order; an empty queue gives an empty array, never null.
        putLongArray(PRE_MIKE_UIDS, RoomMikeCenter.INSTANCE.getPreMikes().map { it.data.uid }.toLongArray())
    }

    fun isOnMike(): Boolean = RoomMikeCenter.INSTANCE.isInMike()

    /** Asks for the seat at pos; cb tells whether the user got it. */
    fun requestOnMike(pos: Int, cb: (Boolean) -> Unit) {
        // The result is moved to the main thread before cb runs, and any error reaches cb as
        // false.
        compositeDisposable?.add(RoomMikeCenter.INSTANCE.gainMike(pos).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ cb(it) }, { cb(false) }))
    }

    /** The seats' users by their seat tag (the uid as text): their seat. */
    fun getSeatTag2Seat(): Map<String, Int> =
        RoomMikeCenter.INSTANCE.getSeats().values.filterNotNull().filter { it.data.uid != 0L }
            .associate { it.data.uid.toString() to it.data.pos }

    /** The seats' users by their seat tag: their uid. */
    fun getSeatTag2Uid(): Map<String, Long> = getSeatTag2Seat().keys.associateWith { it.toLong() }

    /** The user owns the room. */
    fun isHost(): Boolean = getOwnUid() != 0L && getOwnUid() == ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid()

    /** The room owner's uid (the owner's seat). */
    fun getOwnUid(): Long = ServiceManager.getService(IRoomApiService::class.java)?.roomOwner ?: 0L

    fun getMikeItem(pos: Int): MikeCli.MikeItem? = RoomMikeCenter.INSTANCE.findSeatByPosition(pos)

    @MessageBinding
    fun onUpdateMikeList(msg: UpdateMikeListMsg) {
        // Setting value rather than posting it needs this handler to run on the main thread; only
        // the queue's size is kept, not who is in it.
        seatMap.value = msg.seats
        paimaiNum.value = msg.preMikes.size
    }

    @MessageBinding
    fun onMikeChanged(msg: MikeChangedMsg) {
        seatState.value = RoomMikeCenter.INSTANCE.getSeats()
    }

    override fun onViewModelDestroy() {
        super.onViewModelDestroy()
        // Pairs with the subscribe in onViewModelCreate, so the bus stops calling a destroyed view
        // model.
        Sly.instance.unSubscribe(this)
    }

    companion object {
        private const val TAG = "MikeSeatLayerViewModel"
        const val PRE_MIKE_UIDS = "preMikeUids"
    }
}
