/*
 * Handles Rx errors from follow requests. It logs the error, hands the code and message to
 * onError, and then posts a Sly event whose type is picked by eventType.
 */
package com.yy.yinfu.room.biz.roominfo.service

import com.yy.yinfu.room.api.follow.event.FollowRoomErrorEvent
import com.yy.yinfu.room.api.follow.event.FollowRoomEvent
import com.yy.yinfu.svc.api.TransmitException
import io.reactivex.functions.Consumer
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

internal class FollowErrorConsumer(val onError: (Int, String) -> Unit, val eventType: Int, val roomId: Long) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        handleError(e)
    }

    fun handleError(e: Throwable) {
        // An error that is not a TransmitException, such as a timeout, is told with code -1.
        val errCode = (e as? TransmitException)?.errCode ?: -1
        KLog.error("FollowRoomService", e.message.toString())
        onError.invoke(errCode, e.message.toString())
        // eventType 1 posts FollowRoomEvent, and every other value posts FollowRoomErrorEvent,
        // both carrying the same code, room and message.
        if (eventType == 1) {
            Sly.instance.postMessage(FollowRoomEvent(errCode, roomId, e.message.toString()))
        } else {
            Sly.instance.postMessage(FollowRoomErrorEvent(errCode, roomId, e.message.toString()))
        }
    }
}
