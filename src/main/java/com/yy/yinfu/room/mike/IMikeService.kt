/*
 * Declares one request per mike server call, each for room rid, answered as an Observable of the
 * matching MikeCli response. Every method may return null, so callers must check for it.
 */
package com.yy.yinfu.room.mike

import io.reactivex.Observable
import proto.nano.MikeCli

/**
 * The mike (mic seat) server's calls for a room rid.
 */
interface IMikeService {
    fun getTokenReq(rid: Long, time: Long): Observable<MikeCli.GetTokenRsp>?

    fun gainMikeReq(rid: Long, pos: Int): Observable<MikeCli.GainMikeRsp>?

    fun quiteMikeReq(rid: Long, pos: Int): Observable<MikeCli.QuitMikeRsp>?

    fun changePrepMikeReq(rid: Long, uid: Long, opt: Int): Observable<MikeCli.ChangePrepMikeRsp>?

    fun changeMikeStateReq(rid: Long, uid: Long, pos: Int, stat: Int, statNow: Int): Observable<MikeCli.ChangeMikeStatRsp>?

    fun getMikeListReq(rid: Long): Observable<MikeCli.GetMikeListRsp>?

    fun inviteMikeReq(rid: Long, uid: Long, pos: Int): Observable<MikeCli.InviteMikeRsp>?
}
