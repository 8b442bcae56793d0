/*
 * Forwards room join, leave and dismiss events from the room API service to four room service
 * lifecycles, in the order they are registered. The object's init block builds the list and
 * registers the listener, so it runs once, on first access to the object; calling init() is enough
 * to trigger it. The join and leave events carry a room and a reason, but neither is passed on.
 */
package com.yy.yinfu.room

import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.room.ktvservice.IRoomServiceLifecycle
import com.yy.yinfu.room.ktvservice.RoomDownloadCenter
import com.yy.yinfu.room.ktvservice.RoomMikeCenter
import com.yy.yinfu.room.ktvservice.RoomMvCenter
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

object RoomServiceMgr {
    private lateinit var serviceList: Array<out IRoomServiceLifecycle>
    private fun regAllRoomService(vararg serviceList: IRoomServiceLifecycle) {
        this.serviceList = serviceList
    }

    /**
     * The list is assigned before the listener is registered, so no callback can read the lateinit
     * field while it is unset.
     */
    init {
        regAllRoomService(
            RoomVodCenter.INSTANCE.roomServiceLifecycle,
            RoomDownloadCenter.INSTANCE.roomServiceLifecycle,
            (RoomMikeCenter.INSTANCE as RoomMikeCenter).lifecycleHolder,
            (RoomMvCenter.INSTANCE as RoomMvCenter).lifecycleHolder
        )

        // If the service lookup returns null, nothing is registered and the lifecycles never
        // receive these events.
        ServiceManager.getService(IRoomApiService::class.java)?.registerRoomLifeCycle(object: IRoomApiService.IRoomLifeCycle {
            override fun onJoinRoom(room: KRoomInfo) {
                serviceList.forEach {
                    it.onJoined()
                }
            }

            override fun onLeaveRoom(reason: Long) {
                serviceList.forEach {
                    it.onLeaved()
                }
            }

            // A closed room is handled the same way as a normal leave.
            override fun onRoomDismiss(roomId: Long) {
                serviceList.forEach {
                    it.onLeaved()
                }
            }
        })
    }

    fun init() {
        KLog.d("RoomServiceMgr", "init serviceMgr!")
    }

}
