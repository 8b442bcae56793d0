/*
 * Each call answers as a nullable Observable of its Mv response, so callers check for null. The
 * end, status and ping calls take a sessionId, and saving a recording needs only its recordId.
 */
package com.yy.yinfu.room.mv

import io.reactivex.Observable
import proto.nano.Mv

/**
 * The MV server's calls: end, switch the state of or switch the song, save a recording, the
 * recording's ping, and the room's playing info.
 */
interface IMvService {
    fun mvEndReq(id: Long, sessionId: String, roomId: Long): Observable<Mv.MvEndRsp>?

    fun mvSwithStatusReq(id: Long, status: Int, sessionId: String, roomId: Long): Observable<Mv.MvSwitchStatusRsp>?

    fun mvSwitchSongReq(id: Long, roomId: Long): Observable<Mv.MvSwitchSongRsp>?

    fun mvSaveRecordReq(recordId: Long): Observable<Mv.MvSaveRecordRsp>?

    fun mvRecordPingReq(sessionId: String, roomId: Long): Observable<Mv.MvRecordPingRsp>?

    fun mvPlayingInfoReq(roomId: Long): Observable<Mv.MvPlayingInfoRsp>?
}
