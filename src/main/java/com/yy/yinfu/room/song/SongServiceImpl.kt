/*
 * Sends the room's song requests to a remote service and stores a last-song entry locally. Each
 * request method copies its arguments into a SongCli nano request and wraps it with
 * createMessageSvcReq, using a function name equal to the request class name. It then sends it
 * through the ITransmitService looked up in ServiceManager and maps each reply to its parsedBody,
 * so callers receive only the typed response. If no transmit service is registered, a request
 * method returns null instead of an Observable.
 */
package com.yy.yinfu.room.song

import com.google.protobuf.nano.MessageNano
import com.yy.yinfu.arch.roomdb.AppDatabaseBuilder
import com.yy.yinfu.arch.roomdb.bean.LastSongItemEntry
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.MessageSvcReq
import io.reactivex.Observable
import proto.nano.SongCli
import tv.athena.annotation.ServiceRegister
import tv.athena.core.service.ServiceManager

@ServiceRegister
class SongServiceImpl : ISongService {
    private var isDebug = true

    /**
     * The service lookup happens on every call, so a transmit service registered later is picked
     * up by the next request.
     */
    override fun searchSongReq(keywords: String, type: Long, index: Long): Observable<SongCli.SearchSongRsp>? {
        val req = SongCli.SearchSongReq()
        req.keyWords = keywords
        req.type = type
        req.index = index

        // The decoder class passed here fixes the generic type of the MessageSvcReq, so parsedBody
        // already has the SearchSongRsp type the method returns.
        return ServiceManager.getService(ITransmitService::class.java)?.sendRequest(createMessageSvcReq("SearchSongReq", req, SongCli.SearchSongRsp::class.java))?.map {
            it.parsedBody
        }
    }

    override fun getHotSongReq(rid: Long): Observable<SongCli.GetHotSongRsp>? {
        val req = SongCli.GetHotSongReq()
        req.rid = rid
        return ServiceManager.getService(ITransmitService::class.java)?.sendRequest(createMessageSvcReq("GetHotSongReq", req, SongCli.GetHotSongRsp::class.java))?.map {
            it.parsedBody
        }
    }

    override fun demandSongReq(rid: Long, sid: Long): Observable<SongCli.DemandSongRsp>? {
        val req = SongCli.DemandSongReq()
        req.rid = rid
        req.sid = sid
        return ServiceManager.getService(ITransmitService::class.java)?.sendRequest(createMessageSvcReq("DemandSongReq", req, SongCli.DemandSongRsp::class.java))?.map {
            it.parsedBody
        }
    }

    override fun getSongListReq(rid: Long): Observable<SongCli.GetSongListRsp>? {
        val req = SongCli.GetSongListReq()
        req.rid = rid
        return ServiceManager.getService(ITransmitService::class.java)?.sendRequest(createMessageSvcReq("GetSongListReq", req, SongCli.GetSongListRsp::class.java))?.map {
            it.parsedBody
        }
    }

    /**
     * pos is an Int while the room and song ids are Long, matching the field types of the request.
     */
    override fun setSongTopReq(rid: Long, sid: Long, pos: Int): Observable<SongCli.SetSongTopRsp>? {
        val req = SongCli.SetSongTopReq()
        req.rid = rid
        req.sid = sid
        req.pos = pos
        return ServiceManager.getService(ITransmitService::class.java)?.sendRequest(createMessageSvcReq("SetSongTopReq", req, SongCli.SetSongTopRsp::class.java))?.map {
            it.parsedBody
        }
    }

    override fun getCliSongInfoReq(sid: Long): Observable<SongCli.GetCliSongInfoRsp>? {
        val req = SongCli.GetCliSongInfoReq()
        req.sid = sid
        return ServiceManager.getService(ITransmitService::class.java)?.sendRequest(createMessageSvcReq("GetCliSongInfoReq", req, SongCli.GetCliSongInfoRsp::class.java))?.map {
            it.parsedBody
        }
    }

    override fun setSongListTypeReq(rid: Long, type: Int): Observable<SongCli.SetSongListTypeRsp>? {
        val req = SongCli.SetSongListTypeReq()
        req.rid = rid
        req.type = type
        return ServiceManager.getService(ITransmitService::class.java)?.sendRequest(createMessageSvcReq("SetSongListTypeReq", req, SongCli.SetSongListTypeRsp::class.java))?.map {
            it.parsedBody
        }
    }

    /**
     * Unlike the other song operations, deletion also names a user and a list position besides the
     * room and song.
     */
    override fun deleteSongReq(rid: Long, sid: Long, uid: Long, pos: Int): Observable<SongCli.DeleteSongRsp>? {
        val req = SongCli.DeleteSongReq()
        req.rid = rid
        req.sid = sid
        req.uid = uid
        req.pos = pos
        return ServiceManager.getService(ITransmitService::class.java)?.sendRequest(createMessageSvcReq("DeleteSongReq", req, SongCli.DeleteSongRsp::class.java))?.map {
            it.parsedBody
        }
    }

    /**
     * The insert runs inside this call rather than in an Observable, so whichever thread calls it
     * does the database work and receives any DAO exception.
     */
    override fun savaSong2LocalDB(entry: LastSongItemEntry) {
        AppDatabaseBuilder.database().lastSongItemDao().insert(entry)
    }

    /**
     * message accepts any MessageNano and is not tied to T, so the compiler does not check that a
     * request matches its decoder. Every request here goes to the same service name, and only
     * funName tells them apart.
     */
    private fun <T : MessageNano> createMessageSvcReq(
            funName: String, message: MessageNano, decoder: Class<T>): MessageSvcReq<T> {
        return MessageSvcReq("svc_yf_mike", funName, message, decoder)

    }
}
