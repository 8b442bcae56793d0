/*
 * Declares the room's song-request contract: querying song info, fetching and reading the
 * requested list, setting the list mode, and adding, cancelling or deleting requests, with most
 * remote operations returning RxJava Observables. Per-song request state can be read directly or
 * pushed through IDemandedSongListener, which is registered either for every song or for one song
 * id.
 */
package com.yy.yinfu.room.ktvservice

import android.support.annotation.Keep
import io.reactivex.Observable
import proto.nano.SongCli
import proto.nano.SongDef

/**
 * 点歌相关业务类接口
 */
@Keep
interface IRoomVodService {

    /**
     * 查询已点歌信息
     */
    fun querySongInfo(songId: Long, isCacheFirst: Boolean=true): Observable<SongDef.SongItem?>

    /**
     * 获取已点列表
     */
    fun updateSelectedSongList(): Observable<Boolean>

    /**
     * 需要点歌列表
     */
    fun getSelectedSongList(): List<SongCli.SongListItem>

    /**
     * 我的已点歌列表
     */
    fun getMySelectedSongList(): List<SongDef.SongItem>

    /**
     * 设置点歌模式
     *
     * @param type 点歌模式
     */
    fun setSongListType(type: Int): Observable<Boolean>

    /**
     * 获取点歌列表类型
     */
    fun getSongListType(): Int

    /**
     * 获取最大可点歌曲数量
     */
    fun getMaxSongSize(): Int

    /**
     * 点歌
     */
    fun commitDemandSong(songId: Long)

    /**
     * 取消点歌
     */
    fun cancelDemand(songId: Long)

    /**
     * 取消所有点歌
     */
    fun cancelAllCommit()

    /**
     * 删除点歌
     */
    fun delSong(songId: Long, uid: Long, pos: Int): Observable<Boolean>

    /**
     * 通过歌曲id查询歌曲是否被选择
     * @return
     * 1、空->未点过此歌曲
     * 2、存在实例->点过此歌曲
     */
    fun findSelectedBySongId(uid: Long, songId: Long): Observable<SongDef.SongItem>

    /**
     * 通过歌曲id查询轮到我的歌曲信息
     * @return
     * 1、空->未点过此歌曲
     * 2、存在实例->点过此歌曲
     */
    fun findMySelectedBySongId(songId: Long): Observable<SongDef.SongItem>

//*********************************歌曲点歌状态变化***********************************************/

    fun interface IDemandedSongListener {
        ///更新状态
        fun onUpdateState(state: SongDemandedState)
    }

    /**
     * 歌曲点歌状态
     */
    fun getSongDemandedState(songId: Long): SongDemandedState?

    /**
     * 监听所有歌曲点歌状态, 监听结果回通知更新状态
     * @param listener ui监听器
     */
    fun regDemendedAllSongListener(listener: IDemandedSongListener)

    /**
     * Registers a listener for a single song id only, in contrast with regDemendedAllSongListener,
     * which takes no id.
     */
    fun regDemendedSongListener(songId: Long, listener: IDemandedSongListener)

    /**
     * Counterpart of regDemendedAllSongListener, taking the same listener with no song id.
     */
    fun unRegDemendedAllSongListener(listener: IDemandedSongListener)

    /**
     * Counterpart of regDemendedSongListener, matching both the song id and the listener.
     */
    fun unRegDemendedSongListener(songId: Long, listener: IDemandedSongListener)

    /**
     * Overload that takes only the song id, with no listener argument.
     */
    fun unRegDemendedSongListener(songId: Long)


    /**
     * 判断是否存在此id的歌曲
     *
     * @param songId 歌曲id
     *
     * @return true: 存在  false: 不存在
     */
    fun isSongInMyCacheList(songId: Long):Boolean
}
