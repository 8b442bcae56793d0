/*
 * Each call fills a MikeCli request from its arguments and hands it to send, together with a
 * function name and the response class. send wraps them in a MessageSvcReq for ITransmitService
 * and maps each reply to its parsed body. The function names are sent exactly as written, and some
 * differ from the method names: quiteMikeReq sends QuitMikeReq, and changeMikeStateReq sends
 * ChangeMikeStatReq.
 */
package com.yy.yinfu.room.mike

import com.google.protobuf.nano.MessageNano
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.MessageSvcReq
import io.reactivex.Observable
import proto.nano.MikeCli
import tv.athena.annotation.ServiceRegister
import tv.athena.core.service.ServiceManager

/**
 * The mike server's calls, sent over the long connection to svc_yf_mike; each reply is decoded into its response.
 */
@ServiceRegister
class MikeServiceImpl : IMikeService {
    /**
     * Returns null when no ITransmitService is registered, which is why every IMikeService method
     * is nullable. rsp is passed along so that parsedBody comes back typed as T.
     */
    private fun <T : MessageNano> send(funName: String, req: MessageNano, rsp: Class<T>): Observable<T>? =
        ServiceManager.getService(ITransmitService::class.java)?.sendRequest(MessageSvcReq(SERVER, funName, req, rsp))
            ?.map { it.parsedBody }

    override fun getTokenReq(rid: Long, time: Long) =
        send("GetTokenReq", MikeCli.GetTokenReq().also { it.rid = rid; it.time = time }, MikeCli.GetTokenRsp::class.java)

    override fun gainMikeReq(rid: Long, pos: Int) =
        send("GainMikeReq", MikeCli.GainMikeReq().also { it.rid = rid; it.pos = pos }, MikeCli.GainMikeRsp::class.java)

    override fun quiteMikeReq(rid: Long, pos: Int) =
        send("QuitMikeReq", MikeCli.QuitMikeReq().also { it.rid = rid; it.pos = pos }, MikeCli.QuitMikeRsp::class.java)

    override fun changePrepMikeReq(rid: Long, uid: Long, opt: Int) = send("ChangePrepMikeReq",
        MikeCli.ChangePrepMikeReq().also { it.rid = rid; it.uid = uid; it.opt = opt }, MikeCli.ChangePrepMikeRsp::class.java)

    override fun changeMikeStateReq(rid: Long, uid: Long, pos: Int, stat: Int, statNow: Int) = send("ChangeMikeStatReq",
        MikeCli.ChangeMikeStatReq().also { it.rid = rid; it.uid = uid; it.pos = pos; it.stat = stat; it.statNow = statNow },
        MikeCli.ChangeMikeStatRsp::class.java)

    override fun getMikeListReq(rid: Long) =
        send("GetMikeListReq", MikeCli.GetMikeListReq().also { it.rid = rid }, MikeCli.GetMikeListRsp::class.java)

    override fun inviteMikeReq(rid: Long, uid: Long, pos: Int) = send("InviteMikeReq",
        MikeCli.InviteMikeReq().also { it.rid = rid; it.uid = uid; it.pos = pos }, MikeCli.InviteMikeRsp::class.java)

    companion object {
        // The server that every request in this class is addressed to.
        private const val SERVER = "svc_yf_mike"
    }
}
