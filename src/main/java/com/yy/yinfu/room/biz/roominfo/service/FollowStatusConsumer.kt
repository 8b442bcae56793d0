/*
 * Turns a batch follow-status response into one boolean for roomId, which it passes to onResult.
 */
package com.yy.yinfu.room.biz.roominfo.service

import com.yy.yinfu.room.nano.RoomFollow
import com.yy.yinfu.svc.api.MessageSvcRsp
import io.reactivex.functions.Consumer

internal class FollowStatusConsumer(val onResult: (Boolean) -> Unit, val roomId: Long) : Consumer<MessageSvcRsp<RoomFollow.BatchQryRoomFollowStatRsp>> {
    override fun accept(res: MessageSvcRsp<RoomFollow.BatchQryRoomFollowStatRsp>) {
        handleStatusResponse(res)
    }

    /**
     * onResult is called once per response, and both a nonzero result and a roomId missing from
     * the status map report false.
     */
    fun handleStatusResponse(res: MessageSvcRsp<RoomFollow.BatchQryRoomFollowStatRsp>) {
        if (res.parsedBody.result != 0) {
            onResult.invoke(false)
            return
        }
        // 状态为 1 即已关注
        onResult.invoke(res.parsedBody.status[roomId]?.let { it == 1 } ?: false)
    }
}
