/*
 * Declares the song-list calls a room makes: each request method returns a nullable Observable of
 * the matching SongCli response, and savaSong2LocalDB stores a LastSongItemEntry locally without
 * returning a result.
 */
package com.yy.yinfu.room.song

import android.support.annotation.Keep
import com.yy.yinfu.arch.roomdb.bean.LastSongItemEntry
import io.reactivex.Observable
import proto.nano.SongCli

/**
 * Keep stops code shrinking from removing or renaming this interface.
 */
@Keep
interface ISongService {

    //获取热门列表
    fun getHotSongReq(rid: Long): Observable<SongCli.GetHotSongRsp>?

    //客户端搜索
    fun searchSongReq(keywords: String, type: Long, index: Long): Observable<SongCli.SearchSongRsp>?

    //点歌
    fun demandSongReq(rid: Long, sid: Long): Observable<SongCli.DemandSongRsp>?

    //删除歌曲
    fun deleteSongReq(rid: Long, sid: Long, uid: Long, pos: Int): Observable<SongCli.DeleteSongRsp>?

    //切歌（置顶）
    fun setSongTopReq(rid: Long, sid: Long, position: Int): Observable<SongCli.SetSongTopRsp>?

    //设置点歌列表类型
    fun setSongListTypeReq(rid: Long, type: Int): Observable<SongCli.SetSongListTypeRsp>?

    //获取点歌列表
    fun getSongListReq(rid: Long): Observable<SongCli.GetSongListRsp>?

    fun getCliSongInfoReq(songId: Long): Observable<SongCli.GetCliSongInfoRsp>?

    fun savaSong2LocalDB(entry : LastSongItemEntry)
}
