/*
 * Keeps this client's view of a room's mike seats: a map of seat positions 0 to 3, a list of
 * queued (pre-mike) entries, the current user's seat position and a token. onJoined registers four
 * transmit-service handlers whose pushes update that state or post Sly messages, and onLeaved
 * clears the state and unregisters the same four keys. Request methods go through IMikeService
 * with the current room id and treat a result of 0 as success. Pushed mike lists and fetched ones
 * both end in doUpdateMikeList, which rebuilds the seat map and queue and then broadcasts copies
 * of them.
 */
package com.yy.yinfu.room.ktvservice.delegate

import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.ktvservice.IRoomMikeService
import com.yy.yinfu.room.ktvservice.IRoomServiceLifecycle
import com.yy.yinfu.room.ktvservice.event.GainMikeSuccMsg
import com.yy.yinfu.room.ktvservice.event.InviteMikeMsg
import com.yy.yinfu.room.ktvservice.event.MikeChangedMsg
import com.yy.yinfu.room.ktvservice.event.QuiteMikeSuccMsg
import com.yy.yinfu.room.ktvservice.event.UpdateMikeListMsg
import com.yy.yinfu.room.mike.IMikeService
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.SvcBroadcast
import com.yy.yinfu.svc.api.SvcUnicast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import proto.nano.MikeCli
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

internal class RoomMikeServiceDelegate : IRoomMikeService, IRoomServiceLifecycle {

    /**
     * Each string is used both as the registration key and as the id or cmd that its handler
     * checks before parsing, so the two must stay equal.
     */
    companion object{
        private const val BROADCAST_MIKELIST_NOTIFY = "MikeListNotify"
        private const val BROADCAST_INVITEMIKE_NOTIFY = "InviteMikeNotify"
        private const val BROADCAST_GAINMIKERSP = "GainMikeRsp"
        private const val BROADCAST_QUITMIKERSP = "QuitMikeRsp"
    }

    override fun onJoined() {
        KLog.info("RoomMikeServiceDelegate", "onJoined")
        //1. 注册麦位改变通知
        ServiceManager.getService(ITransmitService::class.java)
                ?.registerServiceNotification(BROADCAST_MIKELIST_NOTIFY, object : ITransmitService.IServiceNotificationHandler {
                    // Only broadcasts whose service id matches are parsed. Any other id is ignored
                    // but still reported as handled, because the method returns true.
                    override fun onHandleBroadcastMessage(rsp: SvcBroadcast): Boolean {
                        //处理对应通知
                        if (rsp.getServiceId() == BROADCAST_MIKELIST_NOTIFY) {
                            val mikeListNotify = MikeCli.MikeListNotify.parseFrom(rsp.getData())
                            KLog.info("RoomMikeServiceDelegate", "doMikeListNotify: $mikeListNotify")
                            doMikeListNotify(mikeListNotify)
                        }
                        return true
                    }
                })

        // 2. 注册邀请上麦通知
        ServiceManager.getService(ITransmitService::class.java)
                ?.registerServiceNotification(BROADCAST_INVITEMIKE_NOTIFY, object : ITransmitService.IServiceNotificationHandler {
                    // Broadcasts fall through to the interface default; the invite arrives only as
                    // a unicast.
                    override fun onHandleBroadcastMessage(rsp: SvcBroadcast): Boolean {
                        return super.onHandleBroadcastMessage(rsp)
                    }

                    override fun onHandleUnicastMessage(rsp: SvcUnicast): Boolean {
                        if (rsp.cmd == BROADCAST_INVITEMIKE_NOTIFY) {
                            val inviteMikeNotify = MikeCli.InviteMikeNotify.parseFrom(rsp.data)
                            KLog.info("RoomMikeServiceDelegate", "inviteMike notify:$inviteMikeNotify")
                            // The invite is not acted on here. It is forwarded with uid, room id
                            // and position so listeners can decide whether to accept.
                            Sly.instance.postMessage(InviteMikeMsg(inviteMikeNotify.uid, inviteMikeNotify.rid, inviteMikeNotify.pos))
                        }
                        return true
                    }

                })

        // 3. 注册抱麦通知
        ServiceManager.getService(ITransmitService::class.java)
                ?.registerServiceNotification(BROADCAST_GAINMIKERSP, object : ITransmitService.IServiceNotificationHandler {
                    override fun onHandleBroadcastMessage(rsp: SvcBroadcast): Boolean {
                        return super.onHandleBroadcastMessage(rsp)
                    }

                    override fun onHandleUnicastMessage(rsp: SvcUnicast): Boolean {
                        //处理对应通知
                        if (rsp.cmd == BROADCAST_GAINMIKERSP) {
                            val gainMikeRsp = MikeCli.GainMikeRsp.parseFrom(rsp.data)
                            KLog.info("RoomMikeServiceDelegate", "gainMike broadcast:$gainMikeRsp")
                            // Only result 0 changes state. This mirrors the map in gainMike, so
                            // the seat position is set whether the response arrives by push or
                            // through the request's Observable.
                            if (gainMikeRsp.result == 0) {
                                mSeatPosition = gainMikeRsp.pos
                                Sly.instance.postMessage(GainMikeSuccMsg(mSeatPosition))
                            }
                        }
                        return true
                    }

                })

        // 4. 注册下麦通知
        ServiceManager.getService(ITransmitService::class.java)
                ?.registerServiceNotification(BROADCAST_QUITMIKERSP, object : ITransmitService.IServiceNotificationHandler {
                    override fun onHandleBroadcastMessage(rsp: SvcBroadcast): Boolean {
                        return super.onHandleBroadcastMessage(rsp)
                    }

                    override fun onHandleUnicastMessage(rsp: SvcUnicast): Boolean {
                        //处理对应通知
                        if (rsp.cmd == BROADCAST_QUITMIKERSP) {
                            val quitRsp = MikeCli.QuitMikeRsp.parseFrom(rsp.data)
                            KLog.info("RoomMikeServiceDelegate", "quiteMike broadcast:$quitRsp")
                            // On success mSeatPosition returns to -1, the same "not on a seat"
                            // value that onLeaved and doUpdateMikeList use.
                            if (quitRsp.result == 0) {
                                mSeatPosition = -1
                                Sly.instance.postMessage(QuiteMikeSuccMsg())
                            }
                        }
                        return true
                    }

                })
    }

    /**
     * Stays empty until refreshToken succeeds. It is reset at the start of every refresh and on
     * leave.
     */
    private var mToken = ""
    // 维护麦位表, 以及当前isin麦还是不在麦
    private var mSeatPosition = -1
    /**
     * After any list update the keys are exactly 0 to 3, with null for an empty seat. Before the
     * first update the map is empty, so findEmptySeat returns INVALID_POSITION.
     */
    private val mSeatMap = mutableMapOf<Int, MikeCli.MikeItem?>()
    private val mPreMikeList = mutableListOf<MikeCli.MikeItem>()

    /**
     * MikeChangedMsg is posted first. UpdateMikeListMsg follows from doUpdateMikeList once the
     * seat map and queue have been rebuilt.
     */
    private fun doMikeListNotify(broadcast: MikeCli.MikeListNotify) {
        // 通知出去
        Sly.instance.postMessage(MikeChangedMsg(
                broadcast.uid, broadcast.optUid, broadcast.opt))
        val mikes = broadcast.mikes
        val preMikes = broadcast.prepMikes
        doUpdateMikeList(mikes, preMikes)
    }

    override fun refreshToken(): Observable<String>? {
        KLog.info("RoomMikeServiceDelegate", "refreshToken")
        val service = ServiceManager.getService(IMikeService::class.java) ?: return null
        // The timestamp is sent in seconds. Mapping runs on the main thread, so mToken is written
        // there.
        return service.getTokenReq(getRoomId(), System.currentTimeMillis() / 1000)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.map { tokenRsp ->
                    mToken = ""
                    // A failed refresh leaves mToken empty and emits "", because the token was
                    // cleared just before this check.
                    if (tokenRsp.result == 0) {
                        mToken = tokenRsp.token
                        KLog.info("RoomMikeServiceDelegate", "refresh token: $mToken")
                    }
                    mToken
                }
    }

    override fun getToken(): String {
        return mToken
    }

    /**
     * 抱麦
     */
    override fun gainMike(pos: Int): Observable<Boolean> {
        // Because the request is built inside flatMap, gainMikeInner is only called on
        // subscription. The emitted mSeatPosition value is ignored.
        return Observable.just(mSeatPosition).flatMap { _: Int ->
            KLog.info("RoomMikeServiceDelegate", "gainMike curPosition:$mSeatPosition, targetPos: $pos")
            // 本次上麦请求
            return@flatMap gainMikeInner(pos)
                    // 处理上麦结果
                    .map { gainRsp ->
                        if (gainRsp.result == 0) {
                            // The stored position is the one in the response, not the requested
                            // pos.
                            mSeatPosition = gainRsp.pos
                            Sly.instance.postMessage(GainMikeSuccMsg(mSeatPosition))
                        }
                        gainRsp.result == 0
                    }
        }
    }

    // 预备上麦
    override fun gainPreMike(): Observable<Boolean> {
        KLog.info("RoomMikeServiceDelegate", "gainPreMike")
        // Sends the normal gain request with position 9999. Unlike gainMike, it does not change
        // mSeatPosition or post any event, so local state follows only later list updates.
        return gainMikeInner(9999)
                .map { it.result == 0 }
    }

    // 优先尝试上麦，上不到再尝试预备上麦
    override fun gainMikeAuto(): Observable<Boolean> {
        // findEmptySeat runs when this method is called, not on subscription. Example: if seat 2
        // is the first empty one, gainMike(2) is sent; if all seats are taken, the result is
        // INVALID_POSITION and gainPreMike is used.
        return Observable.just(findEmptySeat())
                .flatMap { pos: Int ->
                    if (pos in 0..3) {
                        gainMike(pos)
                    } else {
                        gainPreMike()
                    }
                }
    }

    // 有空麦位时上指定麦位，否则走自动上麦
    override fun gainMikeFirstThenPrep(pos: Int): Observable<Boolean> {
        // With no empty seat this goes to gainMikeAuto, which checks again and then queues.
        // Otherwise it requests the caller's pos, whichever seat was found empty.
        return Observable.just(findEmptySeat())
                .flatMap { emptySeat: Int ->
                    if (emptySeat == IRoomMikeService.INVALID_POSITION) {
                        gainMikeAuto()
                    } else {
                        gainMike(pos)
                    }
                }
    }

    // 找到空麦位, 范围[0, 3], 返回-1表示麦位都被占了
    override fun findEmptySeat(): Int {
        // mutableMapOf keeps insertion order, and updateMikeMap inserts 0 to 3 in order, so the
        // lowest free position wins. Example: seats 0 and 1 are taken and seat 2 holds uid 0, so
        // the result is 2.
        for ((k, v) in mSeatMap) {
            // A seat counts as empty when it has no item or its item's uid is 0.
            if (v == null || v.data.uid == 0L) {
                return k
            }
        }
        return IRoomMikeService.INVALID_POSITION
    }

    /**
     * The non-null assertions make a missing IMikeService, or a null request, throw here instead
     * of yielding null.
     */
    private fun gainMikeInner(pos: Int) =
            ServiceManager.getService(IMikeService::class.java)!!.gainMikeReq(getRoomId(), pos)!!

    // 纯粹从某个麦位上下麦
    private fun quiteMike(pos: Int): Observable<Boolean> {
        KLog.info("RoomMikeServiceDelegate", "quiteMike postion:$pos")
        return ServiceManager.getService(IMikeService::class.java)!!
                .quiteMikeReq(getRoomId(), pos)!!
                // 处理结果
                .map { quiteMikeRsp ->
                    if (quiteMikeRsp.result == 0) {
                        // Resets to -1 whatever pos was quit.
                        mSeatPosition = -1
                        Sly.instance.postMessage(QuiteMikeSuccMsg())
                    }
                    quiteMikeRsp.result == 0
                }!!
    }

    /**
     * 下麦
     */
    override fun quiteMyMike(): Observable<Boolean> {
        KLog.info("RoomMikeServiceDelegate", "quiteMyMike pos:$mSeatPosition")
        // 切换到主线程执行
        return Observable.just(mSeatPosition)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { _: Int ->
                    if (mSeatPosition != -1) {
                        quiteMike(mSeatPosition)
                    } else {
                        Observable.just(true)
                    }
                }
    }

    // 更改预麦的状态
    override fun changePreMikeOpt(uid: Long, opt: Int): Observable<Boolean> {
        KLog.info("RoomMikeServiceDelegate", "changePreMikeOpt uid:$uid ,opt:$opt")
        // No local state changes here. The queue changes only through a later list push or
        // updateMikeList.
        return ServiceManager.getService(IMikeService::class.java)!!
                .changePrepMikeReq(getRoomId(), uid, opt)!!
                .map { rsp -> rsp.result == 0 }
    }

    override fun changeSeatStatus(uid: Long, position: Int, stat: Int, statNow: Int): Observable<MikeCli.ChangeMikeStatRsp> {
        KLog.info("RoomMikeServiceDelegate", "changeSeatStatus uid:$uid , pos:$position, stat:$stat, statNow:$statNow")
        // The raw response is returned, so the caller must interpret result itself.
        return ServiceManager.getService(IMikeService::class.java)!!
                .changeMikeStateReq(getRoomId(), uid, position, stat, statNow)!!
    }

    // 更新麦位信息
    override fun updateMikeList(): Observable<Boolean> {
        // If the service or the request is missing, the safe-call chain yields null and the
        // trailing !! throws.
        return ServiceManager.getService(IMikeService::class.java)
                ?.getMikeListReq(getRoomId())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.map { rsp ->
                    KLog.info("RoomMikeServiceDelegate", "updateMikeList rsp:$rsp")
                    // A failed fetch leaves the seat map and queue unchanged.
                    if (rsp.result == 0) {
                        // 更新数据
                        doUpdateSeatListInfo(rsp)
                    }
                    rsp.result == 0
                }!!
    }

    private fun doUpdateSeatListInfo(rsp: MikeCli.GetMikeListRsp) {
        val mikes = rsp.mikes
        val prepMikes = rsp.prepMikes
        doUpdateMikeList(mikes, prepMikes)
    }

    /**
     * The seat map is rebuilt before mSeatPosition is read back from it. Posting copies means
     * listeners never hold the internal collections that the next update clears.
     */
    private fun doUpdateMikeList(mikes: Array<MikeCli.MikeItem>, preMikes: Array<MikeCli.MikeItem>) {
        // 清空麦位图
        mSeatMap.clear()
        // 更新麦位
        updateMikeMap(mikes.toList())

        mPreMikeList.clear()
        mPreMikeList.addAll(preMikes)

        val item = findSeatByUid(getUid())
        // The user's position comes from their seated item's data.pos. It is -1 when they are not
        // seated or the uid is 0.
        mSeatPosition = item?.data?.pos ?: -1
        // 通知出去
        Sly.instance.postMessage(UpdateMikeListMsg(copyMikeMap(), copyPreMikeList()))
    }

    private fun updateMikeMap(list: List<MikeCli.MikeItem>) {
        // Exactly four keys are always written. Items whose pos is outside 0 to 3 are dropped, and
        // if two items share a pos, the first in the list wins.
        for (i in 0..3) {
            mSeatMap[i] = findMikeItemByPosition(list, i)
        }
    }

    private fun findMikeItemByPosition(list: List<MikeCli.MikeItem>, position: Int): MikeCli.MikeItem? {
        return list.firstOrNull { it.data.pos == position }
    }

    override fun getSeats(): Map<Int, MikeCli.MikeItem?> {
        return copyMikeMap()
    }

    override fun findSeatByPosition(pos: Int): MikeCli.MikeItem? {
        // Returns null both for an empty seat and for a position that is not a key.
        return mSeatMap[pos]
    }

    /**
     * Later clears and rebuilds do not affect a map a caller already holds, but the MikeItem
     * references inside it are the same objects.
     */
    private fun copyMikeMap(): MutableMap<Int, MikeCli.MikeItem?> {
        val copy = mutableMapOf<Int, MikeCli.MikeItem?>()
        copy.putAll(mSeatMap)
        return copy
    }

    override fun getPreMikes(): List<MikeCli.MikeItem> {
        return copyPreMikeList()
    }

    private fun copyPreMikeList(): MutableList<MikeCli.MikeItem> {
        val copy = mutableListOf<MikeCli.MikeItem>()
        copy.addAll(mPreMikeList)
        return copy
    }

    /**
     * Seats are searched before the queue, so a uid present in both is returned as its seat item.
     * A uid of 0 never matches.
     */
    override fun findMikeByUid(uid: Long): MikeCli.MikeItem? {
        // 1. 尝试在麦上查
        val mikeItem = mSeatMap.values.firstOrNull { it != null && it.data.uid == uid && uid != 0L }
        if (mikeItem != null) {
            return mikeItem
        }
        // 2. 尝试在预麦队列里查
        val preItem = mPreMikeList.firstOrNull { it.data.uid == uid && uid != 0L }
        if (preItem != null) {
            return preItem
        }
        // 3. 没找到，返回null
        return null
    }

    override fun findSeatByUid(uid: Long): MikeCli.MikeItem? {
        for (itemOnPos in mSeatMap.values) {
            if (itemOnPos != null && itemOnPos.data.uid == uid && uid != 0L) {
                return itemOnPos
            }
        }
        return null
    }

    override fun isInSeatByUid(uid: Long): Boolean {
        return findSeatByUid(uid) != null
    }

    override fun isInPreMike(): Boolean {
        // getUid is evaluated per element, and each call is a service lookup.
        return mPreMikeList.any { it.data.uid == getUid() && getUid() != 0L }
    }

    override fun isInSeat(): Boolean {
        return mSeatMap.values.any { it != null && it.data.uid == getUid() && getUid() != 0L }
    }

    override fun isInMike(): Boolean {
        return isInPreMike() || isInSeat()
    }

    private fun getUid(): Long {
        // Falls back to 0 when no login service exists. The lookups above treat 0 as matching no
        // one.
        return ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid() ?: 0
    }

    private fun getRoomId(): Long {
        // Room id 0 is used when there is no current room, and requests are still sent with it.
        return ServiceManager.getService(IRoomApiService::class.java)?.getCurrentRoom()?.roomId ?: 0
    }

    // 邀请上麦，uid: 被邀者， pos: 邀请上哪个位置【0，3】
    override fun inviteMike(uid: Long, pos: Int): Observable<Boolean>? {
        KLog.info("RoomMikeServiceDelegate", "inviteMike uid:$uid, pos:$pos")
        // Unlike most request methods here, this returns null when the service or the request is
        // missing, instead of asserting.
        return ServiceManager
                .getService(IMikeService::class.java)
                ?.inviteMikeReq(getRoomId(), uid, pos)
                ?.map { rsp ->
                    KLog.info("RoomMikeServiceDelegate", "inviteMike result:${rsp.result}")
                    rsp.result == 0
                }
    }

    /**
     * State is cleared before unregistering. The four keys must match those registered in
     * onJoined, or handlers stay registered after leaving.
     */
    override fun onLeaved() {
        mToken = ""
        mSeatPosition = -1
        mSeatMap.clear()
        mPreMikeList.clear()
        ServiceManager.getService(ITransmitService::class.java)?.unRegisterServiceNotification(BROADCAST_MIKELIST_NOTIFY)
        ServiceManager.getService(ITransmitService::class.java)?.unRegisterServiceNotification(BROADCAST_INVITEMIKE_NOTIFY)
        ServiceManager.getService(ITransmitService::class.java)?.unRegisterServiceNotification(BROADCAST_GAINMIKERSP)
        ServiceManager.getService(ITransmitService::class.java)?.unRegisterServiceNotification(BROADCAST_QUITMIKERSP)
    }

}
