/*
 * Turns MV calls into protobuf requests and sends them through the transmit service. Each public
 * method fills a nano request message, looks up ITransmitService from ServiceManager, wraps the
 * message with createMessageSvcReq under the shared service name and a per-call function name, and
 * maps the reply to its parsed body. The lookup is repeated on every call rather than cached.
 */
package com.yy.yinfu.room.mv

import com.google.protobuf.nano.MessageNano
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.MessageSvcReq
import io.reactivex.Observable
import proto.nano.Mv
import tv.athena.annotation.ServiceRegister
import tv.athena.core.service.ServiceManager

@ServiceRegister
class MvServiceImpl : IMvService {

    private var debugEnabled = true

    override fun mvEndReq(id: Long, sessionId: String, roomId: Long): Observable<Mv.MvEndRsp>? {
        val mvEndReq = Mv.MvEndReq().apply {
            this.id = id
            this.sessionId = sessionId
            this.roomId = roomId
        }

        // Looked up on each call; if the lookup yields null, the ?. chain below makes the method
        // return null instead of an Observable.
        val transmitService  = ServiceManager.instance.getService(ITransmitService::class.java)

        // The decoder class passed here sets the type of parsedBody, so the map step yields an
        // MvEndRsp with no cast.
        return transmitService?.sendRequest(createMessageSvcReq("MvEndReq", mvEndReq, Mv.MvEndRsp::class.java))
                ?.map { it.parsedBody }
    }

    override fun mvSwithStatusReq(id: Long, status: Int, sessionId: String, roomId: Long): Observable<Mv.MvSwitchStatusRsp>? {
        val mvSwitchStatusReq = Mv.MvSwitchStatusReq().apply {
            this.id = id
            this.status = status
            this.sessionId = sessionId
            this.roomId = roomId
        }

        val transmitService  = ServiceManager.instance.getService(ITransmitService::class.java)

        return transmitService?.sendRequest(createMessageSvcReq("MvSwitchStatusReq", mvSwitchStatusReq, Mv.MvSwitchStatusRsp::class.java))
                ?.map { it.parsedBody }
    }

    override fun mvSwitchSongReq(id: Long, roomId: Long): Observable<Mv.MvSwitchSongRsp>? {
        val mvSwitchSongReq = Mv.MvSwitchSongReq().apply {
            this.id = id
            this.roomId = roomId
        }

        val transmitService  = ServiceManager.instance.getService(ITransmitService::class.java)

        return transmitService?.sendRequest(createMessageSvcReq("MvSwitchSongReq", mvSwitchSongReq, Mv.MvSwitchSongRsp::class.java))
                ?.map { it.parsedBody }
    }

    override fun mvSaveRecordReq(recordId: Long): Observable<Mv.MvSaveRecordRsp>? {
        val mvSaveRecordReq = Mv.MvSaveRecordReq().apply {
            this.recordId = recordId
        }

        val transmitService = ServiceManager.instance.getService(ITransmitService::class.java)

        return transmitService?.sendRequest(createMessageSvcReq("MvSaveRecordReq", mvSaveRecordReq, Mv.MvSaveRecordRsp::class.java))
                ?.map { it.parsedBody }
    }

    override fun mvRecordPingReq(sessionId: String, roomId: Long): Observable<Mv.MvRecordPingRsp>? {
        val mvRecordPingReq = Mv.MvRecordPingReq().apply {
            this.sessionId = sessionId
            this.roomId = roomId
        }

        val transmitService = ServiceManager.instance.getService(ITransmitService::class.java)

        return transmitService?.sendRequest(createMessageSvcReq("MvRecordPingReq", mvRecordPingReq, Mv.MvRecordPingRsp::class.java))
                ?.map { it.parsedBody }
    }

    override fun mvPlayingInfoReq(roomId: Long): Observable<Mv.MvPlayingInfoRsp>? {
        val mvPlayingInfoReq = Mv.MvPlayingInfoReq().apply {
            this.roomId = roomId
        }

        val transmitService = ServiceManager.instance.getService(ITransmitService::class.java)

        // The function name sent here is MvGetPlayingInfoReq, which differs from the request class
        // name, unlike in the other methods.
        return transmitService?.sendRequest(createMessageSvcReq("MvGetPlayingInfoReq",
                mvPlayingInfoReq, Mv.MvPlayingInfoRsp::class.java))
                ?.map { it.parsedBody }
    }

    /**
     * Every request goes to the same service name; only funName varies. The message argument is
     * not tied to T, so each caller must pair its request with the matching response class.
     */
    private fun <T : MessageNano> createMessageSvcReq(funName: String, message: MessageNano, decoder: Class<T>): MessageSvcReq<T> {
        return MessageSvcReq("svc_yf_mv", funName, message, decoder)
    }

}
