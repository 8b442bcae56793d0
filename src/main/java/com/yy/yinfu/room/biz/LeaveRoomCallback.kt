/*
 * Runs a caller-set block when a room action succeeds; on error it only logs the code and message.
 */
package com.yy.yinfu.room.biz

import com.yy.yinfu.room.api.foundation.IRoomCallback
import tv.athena.klog.api.KLog

class LeaveRoomCallback : IRoomCallback.Action<Long> {

    /**
     * Assign this before success arrives, or the lateinit access throws.
     */
    lateinit var block: () -> Unit

    override fun onSuccess(data: Long) {
        block()
    }

    override fun onError(code: Int, msg: String) {
        KLog.info("RoomLifeCycleViewModel", "leaveRoom code:$code, msg:$msg")
    }
}
