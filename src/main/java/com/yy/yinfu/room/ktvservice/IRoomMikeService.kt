package com.yy.yinfu.room.ktvservice

import android.support.annotation.Keep
import android.support.annotation.IntRange
import io.reactivex.Observable
import proto.nano.MikeCli

/**
 * 麦位相关业务类接口
 */
@Keep
interface IRoomMikeService {
    /**
     * 是否在麦上.
     */
    fun isInMike(): Boolean

    /**
     * Kept separate from isInMike: pre-mike entries come from getPreMikes, not from the seat map
     * returned by getSeats.
     */
    fun isInPreMike(): Boolean

    fun isInSeat(): Boolean

    /**
     * 根据uid判断是否在麦上
     *
     * @param uid 需要查询的uid
     *
     * @return true: 在麦上，false: 不在麦上
     */
    fun isInSeatByUid(uid: Long): Boolean

    /**
     * Unlike getToken, the result here is nullable, so callers must null-check it before
     * subscribing.
     */
    fun refreshToken(): Observable<String>?

    /**
     * 获取当前房间的token.
     *
     * @return 房间有效token.
     */
    fun getToken(): String

    /**
     * 根据uid查找麦序坑位，如果为空表示没有.
     *
     * @return 坑位,如果为空表示没有.
     */
    fun findMikeByUid(uid: Long): MikeCli.MikeItem?

    /**
     * 通过uid定位在麦序上的座位
     *
     * @param uid 需要查询的uid
     *
     * @return 麦序坑位 , 没有查找为空.
     */
    fun findSeatByUid(uid: Long): MikeCli.MikeItem?

    /**
     * 找一个参数坑位描述信息.
     *
     * @param pos 参数
     *
     * @return 坑位,如果为空表示没有.
     */
    fun findSeatByPosition(pos: Int): MikeCli.MikeItem?

    /**
     * 获取麦序信息.
     *
     * @return 麦序信息.
     */
    fun getSeats(): Map<Int, MikeCli.MikeItem?>

    /**
     * 获取预麦数据
     *
     * @return 预麦数据.
     */
    fun getPreMikes(): List<MikeCli.MikeItem>

    /**
     * 找到一个空闲坑位.
     *
     * @return 空闲坑位， 没有返回-1
     */
    fun findEmptySeat(): Int

    /**
     * 获取麦序列表
     *
     * @return 更新信息
     */
    fun updateMikeList(): Observable<Boolean>

    /**
     * 上麦请求.
     *
     * @param pos 上麦位置
     *
     * @return Observable 返回标示，true为成功,false为失败.
     */
    fun gainMike(@IntRange pos: Int): Observable<Boolean>

    /**
     * 自动上麦接口，会自动找到空闲的坑位上麦.
     *
     * @return Observable返回标示
     */
    fun gainMikeAuto(): Observable<Boolean>

    /**
     * 在已经上麦的情况申请预麦位
     */
    fun gainPreMike(): Observable<Boolean>

    /**
     * Takes the same seat position as gainMike and, like the other gain calls, emits true or false
     * for the outcome.
     */
    fun gainMikeFirstThenPrep(pos: Int): Observable<Boolean>

    /**
     * 下麦请求.
     *
     * @return Observable返回结果.
     */
    fun quiteMyMike():Observable<Boolean>

    /**
     * 修改麦位状态.
     *
     * @return Observable 返回修改结果.
     */
    fun changeSeatStatus(uid: Long, position: Int, stat: Int, statNow: Int): Observable<MikeCli.ChangeMikeStatRsp>

    /**
     * 修改当前预麦状态.
     *
     * @return Observable 返回状态变更是否成功.
     */
    fun changePreMikeOpt(uid: Long, opt: Int): Observable<Boolean>

    /**
     * 邀请上下麦，需要管理权限
     *
     * @param uid 被邀请的uid
     *
     * @param pos 位置
     *
     * @return Observable 返回状态变更是否成功.
     */
    fun inviteMike(uid: Long, pos: Int): Observable<Boolean>?

    companion object {
        // This is the -1 that findEmptySeat returns when no seat is free; compare against this
        // constant rather than the literal.
        const val INVALID_POSITION = -1
    }

}
