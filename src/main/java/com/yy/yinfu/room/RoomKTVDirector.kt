/*
 * Keeps one KTV director for the room the user is in, driven by room lifecycle callbacks that are
 * registered when the object first loads. Joining a room ends the previous director, builds a new
 * one from the room's mic mode and starts it. Leaving a room or its dismissal only ends the
 * director. The director reference is the only shared state, and every callback reads it.
 */
package com.yy.yinfu.room

import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.room.ktvdirector.IDirectorLifecycle
import com.yy.yinfu.room.ktvdirector.MultiMicKtvDirector
import com.yy.yinfu.room.ktvdirector.SingleMicKtvDirector
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

object RoomKTVDirector {

    const val TAG = "RoomKTVDirector"

    private var mCurDirector: IDirectorLifecycle? = null

    init {
        val roomApiService = ServiceManager.instance.getService(IRoomApiService::class.java)
        roomApiService?.registerRoomLifeCycle(object : IRoomApiService.IRoomLifeCycle {
            // Leaving (a kicked user leaves too) or the room's closing ends the director but keeps
            // the reference.
            override fun onLeaveRoom(roomId: Long) {
                mCurDirector?.onKtvEnd()
            }

            override fun onRoomDismiss(roomId: Long) {
                mCurDirector?.onKtvEnd()
            }
        })

        val roomEvent = ServiceManager.instance.getService(IRoomApiService::class.java)
        roomEvent?.registerRoomLifeCycle(object : IRoomApiService.IRoomLifeCycle {


            override fun onJoinRoom(info: KRoomInfo) {
                //1. 结束当前的
                mCurDirector?.onKtvEnd()
                //2. 重新创建并开始
                createRoomDirector()?.onKtvStart()
            }
        })
    }

    /** Only makes the init block above run, once. */
    fun init() {
        KLog.info(TAG, "init")
    }

    private fun createRoomDirector(): IDirectorLifecycle? {
        val roomApiService = ServiceManager.instance.getService(IRoomApiService::class.java)

        val currentRoom = roomApiService?.currentRoom
        val type = currentRoom?.micMode ?: 2
        KLog.info(TAG, "room micMode: $type")
        // Mic mode 1 gives the single-mic director, and mode 2 (or no current room) gives the
        // multi-mic one. Any other value, say 3, stores null, so later end calls do nothing.
        mCurDirector = when (type) {
            1 -> {
                SingleMicKtvDirector()
            }
            2 -> {
                MultiMicKtvDirector()
            }
            else -> {
                null
            }
        }

        return mCurDirector
    }
}
