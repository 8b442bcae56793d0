/*
 * Registered as the IRoomFollowService. Each call builds a nano request, sends it through
 * ITransmitService to svc_yf_follow under the request's simple class name, and observes the reply
 * on the main thread. follow reports the result to its callback and posts a FollowRoomEvent.
 * unFollow and queryFollowStatus hand replies and errors to separate consumers. Without a transmit
 * service, send returns null, and nothing is sent or called back.
 */
package com.yy.yinfu.room.biz.roominfo.service

import android.annotation.SuppressLint
import com.google.protobuf.nano.MessageNano
import com.yy.yinfu.room.api.follow.IRoomFollowService
import com.yy.yinfu.room.api.follow.event.FollowRoomEvent
import com.yy.yinfu.room.nano.RoomFollow
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.MessageSvcReq
import com.yy.yinfu.svc.api.MessageSvcRsp
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import tv.athena.annotation.ServiceRegister
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly

/**
 * Following rooms over the room follow service (svc_yf_follow); results come back on the main thread.
 */
@ServiceRegister
@SuppressLint("CheckResult")
class FollowRoomService : IRoomFollowService {

    /**
     * Typed on the reply class, so parsedBody comes back as that message.
     */
    private fun <T : MessageNano> send(request: MessageNano, reply: Class<T>): Observable<MessageSvcRsp<T>>? =
        ServiceManager.getService(ITransmitService::class.java)
            ?.sendRequest(MessageSvcReq("svc_yf_follow", request.javaClass.simpleName, request, reply))
            ?.observeOn(AndroidSchedulers.mainThread())

    /** onResult and a FollowRoomEvent tell the result code (0 followed). */
    override fun follow(roomId: Long, onResult: (Int, String) -> Unit) {
        // The callback runs first, then the event is posted, both with the same result and
        // message. Errors go to FollowErrorConsumer with 1.
        send(RoomFollow.FollowRoomReq().apply { this.roomId = roomId }, RoomFollow.FollowRoomRsp::class.java)
            ?.subscribe({ rsp ->
                onResult(rsp.parsedBody.result, rsp.msg)
                Sly.instance.postMessage(FollowRoomEvent(rsp.parsedBody.result, roomId, rsp.msg))
            }, FollowErrorConsumer(onResult, 1, roomId))
    }

    override fun unFollow(roomId: Long) {
        // A reply is ignored. Errors go to FollowErrorConsumer with 2 and a callback that does
        // nothing.
        send(RoomFollow.UnFollowRoomReq().apply { this.roomId = roomId }, RoomFollow.UnFollowRoomRsp::class.java)
            ?.subscribe({}, FollowErrorConsumer(NoOpIntStringLambda, 2, roomId))
    }

    override fun queryFollowStatus(roomId: Long, onResult: (Boolean) -> Unit) {
        // Asks about one room through the batch query by wrapping the id in a one-element array.
        // The reply goes to FollowStatusConsumer.
        send(RoomFollow.BatchQryRoomFollowStatReq().apply { roomIds = longArrayOf(roomId) }, RoomFollow.BatchQryRoomFollowStatRsp::class.java)
            ?.subscribe(FollowStatusConsumer(onResult, roomId), FollowErrorConsumer(NoOpIntStringLambda, 2, roomId))
    }
}
