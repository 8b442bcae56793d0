/*
 * Base view model that registers itself with the room service for lifecycle and event callbacks
 * when constructed, and unregisters when destroyed. Between those points, a successful join is
 * re-emitted as the room id through a single-shot live event. closeRoom asks the service to
 * minimize whichever room is current.
 */
package com.yy.yinfu.room.biz

import android.app.Application
import com.yy.yinfu.arch.livedata.SingleLiveEvent
import com.yy.yinfu.arch.viewmodel.FragmentViewModel
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.KRoomInfo
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

abstract class RoomLifeCycleViewModel(app: Application) : FragmentViewModel(app),
    IRoomApiService.IRoomEvent, IRoomApiService.IRoomLifeCycle {

    val joinRoomSuccEvent = SingleLiveEvent<Long>()

    init {
        // If the service lookup returns null, the safe call skips registration without any error.
        ServiceManager.getService(IRoomApiService::class.java)?.registerRoomLifeCycle(this)
        ServiceManager.getService(IRoomApiService::class.java)?.registerRoomEvent(this)
    }

    /**
     * 将当前房间最小化
     */
    fun closeRoom() {
        KLog.info(TAG, "closeRoom")
        // Falls back to 0 when no room id comes back; if the service is missing, the next call is
        // skipped anyway.
        val roomId = ServiceManager.getService(IRoomApiService::class.java)?.getCurrentRoomId() ?: 0L
        ServiceManager.getService(IRoomApiService::class.java)?.minimizeRoom(roomId)
    }

    /**
     * 当加入房间成功时触发
     */
    override fun onJoinRoom(room: KRoomInfo) {
        joinRoomSuccEvent.value = room.roomId
    }

    override fun onViewModelDestroy() {
        super.onViewModelDestroy()
        // Unregistering stops the service from calling back into a destroyed model.
        ServiceManager.getService(IRoomApiService::class.java)?.unRegisterRoomLifeCycle(this)
        ServiceManager.getService(IRoomApiService::class.java)?.unRegisterRoomEvent(this)
    }

    companion object {
        private const val TAG = "RoomLifeCycleViewModel"
    }
}
