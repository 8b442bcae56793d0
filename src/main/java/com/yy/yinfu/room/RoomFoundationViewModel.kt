/*
 * Bridges the room service to the UI by turning join results, room attribute changes, kicks, role
 * removals and room closure into single-shot live events. It registers itself for room lifecycle
 * and events at construction and unregisters on destroy. It caches the current KRoomInfo, which is
 * set by a successful join, by a "mode" attribute change or by queryBaseInfo. The kick and close
 * checks compare against that cache, so those events are dropped until it is set.
 */
package com.yy.yinfu.room

import android.app.Application
import com.yy.yinfu.arch.livedata.SingleLiveEvent
import com.yy.yinfu.arch.viewmodel.ActivityViewModel
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.IRoomCallback
import com.yy.yinfu.room.api.foundation.KMember
import com.yy.yinfu.room.api.foundation.KRoomInfo
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

class RoomFoundationViewModel(app: Application) : ActivityViewModel(app), IRoomApiService.IRoomLifeCycle, IRoomApiService.IRoomEvent {
    var kRoomInfo: KRoomInfo? = null
    /**
     * Only a successful query or a "mode" change with isChange sets this to true; nothing here
     * resets it to false.
     */
    var isRoomInfoReady = false
    /**
     * Carries 0 on a successful join, otherwise the error code from the service.
     */
    val joinRoomEvent = SingleLiveEvent<Int?>()
    val roomInfoEvent = SingleLiveEvent<KRoomInfo?>()
    val roomMemberKicked = SingleLiveEvent<String?>()
    val roomRoleRemoved = SingleLiveEvent<String?>()
    val roomClose = SingleLiveEvent<Boolean?>()
    override fun onViewModelDestroy() {
        super.onViewModelDestroy()
        ServiceManager.getService(IRoomApiService::class.java)?.unRegisterRoomLifeCycle(this)
        ServiceManager.getService(IRoomApiService::class.java)?.unRegisterRoomEvent(this)
    }

    override fun onMemberKicked(admin: KMember, fellow: KMember, reason: String) {
        val loginInfoService = ServiceManager.getService(IUserLoginInfoService::class.java)
        val currentUid = loginInfoService?.uid
        kRoomInfo?.let {
            val kickUid = fellow.uid
            // Only the logged-in user's own kick is reported, and never when that user owns the
            // room: uid 42 kicked from a room owned by 7 emits the reason, while owner 42 kicked
            // emits nothing.
            if (currentUid != null && kickUid == currentUid && kickUid != it.owuid) {
                roomMemberKicked.value = reason
            }
        } ?: KLog.i("RoomFoundationViewModel", "kRoomInfo == null")

    }

    override fun onRoleRemoved(role: String, admin: KMember, fellow: KMember) {
        super.onRoleRemoved(role, admin, fellow)
        val loginInfoService = ServiceManager.getService(IUserLoginInfoService::class.java)
        val currentUid = loginInfoService?.uid
        val removedUid = fellow.uid
        // Unlike the kick check, this needs no cached room and has no owner exemption.
        if (currentUid != null && removedUid == currentUid) {
            roomRoleRemoved.value = role
        }
    }

    override fun onRoomAttrChangeNotify(action: String, isChange: Boolean, info: KRoomInfo) {
        if (action == "mode") {
            if (isChange) {
                isRoomInfoReady = true
            }

            // The info is cached and published even when isChange is false; only the ready flag
            // depends on it.
            kRoomInfo = info
            roomInfoEvent.value = info
        } else if (action == "dimiss") {
            //房间销毁
            kRoomInfo?.roomId?.let {
                if (it == info.roomId) {
                    // Closure of any other room id is ignored; true tells observers the current
                    // user owned the closed room.
                    roomClose.value = info.owuid == getCurrentUid()
                }
            }
        }
    }

    fun getCurrentUid(): Long {
        val loginInfoService = ServiceManager.getService(IUserLoginInfoService::class.java)
        // Falls back to 0 when no login service is available.
        return loginInfoService?.uid ?: 0
    }

    init {
        ServiceManager.getService(IRoomApiService::class.java)?.registerRoomLifeCycle(this)
        ServiceManager.getService(IRoomApiService::class.java)?.registerRoomEvent(this)
    }

    fun joinRoom(id: Long, password: String? = null) {
        ServiceManager.getService(IRoomApiService::class.java)?.join(id, object : IRoomCallback.JoinRoomCallback {
            override fun onError(code: Int, message: String) {
                joinRoomEvent.value = code
            }

            override fun onSuccess(roomInfo: KRoomInfo) {
                // The room is cached before 0 is emitted, so observers reacting to success can
                // read kRoomInfo.
                kRoomInfo = roomInfo
                joinRoomEvent.value = 0
            }
        }, password)
    }

    fun leaveRoom() {
        ServiceManager.getService(IRoomApiService::class.java)?.leave(
            kRoomInfo?.roomId ?: 0, object : IRoomCallback.Action<Long> {
                override fun onSuccess(data: Long) {
                }

                override fun onError(code: Int, msg: String) {

                }
            }
        )
    }


    fun queryBaseInfo() {
        // kRoomInfo must be set first, for example by a successful joinRoom, or the !! throws; a
        // non-zero retCode leaves all state unchanged.
        ServiceManager.getService(IRoomApiService::class.java)?.queryRoomInfo(kRoomInfo!!.roomId) { retCode, roomInfo ->
            if (retCode == 0) {
                isRoomInfoReady = true
                kRoomInfo = roomInfo
                roomInfoEvent.value = roomInfo
            }
        }
    }

}
