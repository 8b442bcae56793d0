/*
 * Keeps this room's MV song state on the client and exposes it through IRoomMvService. onJoined
 * registers two transmit handlers, one for room-wide broadcasts and one for unicasts to this user.
 * Each handler overwrites the shared fields, recomputes curPlayingStatus, notifies the registered
 * listeners and posts Sly events. updatePlayingInfo refreshes the same fields on request, and the
 * action methods send requests built from the stored songId, sessionId and room id, mapping a
 * reply to true only when its result is 0. onLeaved resets all state, drops the listeners and
 * unregisters both handlers.
 */
package com.yy.yinfu.room.ktvservice.delegate

import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.ktvservice.IRoomMvService
import com.yy.yinfu.room.ktvservice.IRoomMvService.OnMvStatusChangeListener
import com.yy.yinfu.room.ktvservice.IRoomServiceLifecycle
import com.yy.yinfu.room.ktvservice.event.MvPauseEvent
import com.yy.yinfu.room.ktvservice.event.MvPlayEvent
import com.yy.yinfu.room.ktvservice.event.MvPlayingInfoEvent
import com.yy.yinfu.room.ktvservice.event.MvSecondaryEvent
import com.yy.yinfu.room.ktvservice.event.MvSingingEvent
import com.yy.yinfu.room.ktvservice.event.MvStopEvent
import com.yy.yinfu.room.mv.IMvService
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.SvcBroadcast
import com.yy.yinfu.svc.api.SvcUnicast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import proto.nano.Mv
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

class RoomMvServiceDelegate : IRoomMvService, IRoomServiceLifecycle {

    /**
     * 0L means no song or singer is known yet; onLeaved restores these zero values.
     */
    private var songId     = 0L
    private var singerUid  = 0L
    private var recordId   = 0L       // 录制id
    private var flowerNum  = 0L       // 鲜花数

    /**
     * Raw server status as received; updatePlayingStatus folds it into curPlayingStatus, and
     * dispatchListener and the post methods branch on it directly.
     */
    private var mvStatus   = 0        // 当前状态，跟播放状态不一样

    /**
     * Holds 0 to 3 when set from mvStatus, but updatePlayingInfo writes the server's status into
     * it directly.
     */
    private var curPlayingStatus = 0L // 当前播放状态
    private val tag      = "RoomMvServiceDelegate"
    /**
     * Only the unicast handler sets this, so broadcasts keep the last value; mvSwitchStatus
     * refuses to send while it is empty.
     */
    private var sessionId = ""

    /**
     * Kept free of duplicates by regMvStateChangeListener and emptied by onLeaved.
     */
    private val listeners = mutableListOf<OnMvStatusChangeListener>()

    override fun onJoined() {
        KLog.info(tag, "onJoined")

        // The key matches the service id checked in the when below; broadcasts with any other id
        // change no state.
        ServiceManager.instance.getService(ITransmitService::class.java)?.registerServiceNotification("MvSongsBroadCast", object : ITransmitService.IServiceNotificationHandler {

            override fun onHandleBroadcastMessage(rsp: SvcBroadcast): Boolean {
                when (rsp.getServiceId()) {
                    "MvSongsBroadCast" -> {
                        val info      = Mv.MvSongsBroadCast.parseFrom(rsp.getData())
                        singerUid     = info.uid        // 主唱人ID
                        songId        = info.id         // 歌曲ID
                        mvStatus      = info.status     // 状态
                        flowerNum     = info.flowerNum  // 鲜花数

                        // Broadcasts carry no record id, so status 1 (play) clears the previous
                        // one rather than keeping a stale value.
                        if (mvStatus == 1) {
                            recordId = 0L
                        }

                        KLog.info(tag, "onHandleBroadcastMessage funName:${rsp.getServiceId()}, singerUid:${singerUid}, songId:${songId}, status:${mvStatus}, flowerNum:${flowerNum}")
                        // Runs before the listeners, so a listener calling getMvPlayingInfo
                        // already sees the new curPlayingStatus.
                        updatePlayingStatus()

                        dispatchListener()
                        postMvUpdateInfoEvent()
                    }
                }
                // Returns true even when the service id did not match.
                return true
            }

            override fun onHandleUnicastMessage(rsp: SvcUnicast): Boolean {
                return super.onHandleUnicastMessage(rsp)
            }
        })

        ServiceManager.instance.getService(ITransmitService::class.java)?.registerServiceNotification("MvSongsUniCast", object : ITransmitService.IServiceNotificationHandler {

            override fun onHandleBroadcastMessage(rsp: SvcBroadcast): Boolean {
                return super.onHandleBroadcastMessage(rsp)
            }

            override fun onHandleUnicastMessage(rsp: SvcUnicast): Boolean {
                when (rsp.cmd) {
                    "MvSongsUniCast" -> {
                        // The unicast carries sessionId and recordId but no flower count, so
                        // flowerNum keeps its last broadcast value.
                        val info   = Mv.MvSongsUniCast.parseFrom(rsp.data)
                        singerUid  = info.uid
                        songId     = info.id
                        sessionId  = info.sessionId
                        recordId   = info.recordId         // 录制ID
                        mvStatus   = info.status
                        KLog.info(tag, "onHandleUnicastMessage funName:${rsp.cmd}, singerUid:${singerUid}, songId:${songId}, status:${mvStatus}, sessionId:${sessionId}, recordId:${recordId}")

                        updatePlayingStatus()

                        // False selects the unicast branches: status 7 calls onMvIdle instead of
                        // onMvPrepared, and status 2 calls onMyMvEnd with recordId instead of
                        // onMvPaused.
                        dispatchListener(false)
                        postMyMvUpdateInfoEvent()
                    }
                }
                return true
            }
        })
    }

    /**
     * 更新播放信息，
     * 然后发 MvPlayingInfoEvent 事件
     */
    override fun updatePlayingInfo() : Observable<Boolean>? {
        // Returns null when IMvService is missing. The map runs on the main thread, and only
        // result 0 updates the fields; mvStatus is left untouched.
        return ServiceManager.instance.getService(IMvService::class.java)?.mvPlayingInfoReq(getRoomId())?.observeOn(AndroidSchedulers.mainThread())?.map { it ->
            KLog.info(tag, "updatePlayingInfo rsp: ${it}")
            if (it.result == 0) {
                singerUid       = it.uid        // 主唱人ID
                songId          = it.id         // 歌曲ID
                curPlayingStatus= it.status     // 状态
                flowerNum       = it.flowerNum  // 鲜花数

                Sly.instance.postMessage(MvPlayingInfoEvent(it.status, singerUid, songId))

                true
            }
            else {
                false
            }
        }
    }

    /**
     * Collapses server statuses into three groups: for example, mvStatus 4 gives 2L, 6 gives 3L,
     * and an unlisted value such as 0 gives 0L.
     */
    private fun updatePlayingStatus() {
        curPlayingStatus = when {
            mvStatus == 7 -> 1L
            mvStatus == 1 -> 2L
            mvStatus == 4 -> 2L
            mvStatus == 5 -> 2L

            mvStatus == 6 -> 3L
            mvStatus == 3 -> 3L
            mvStatus == 2 -> 3L
            else -> 0L
        }

        KLog.info(tag, "updatePlayingStatus :${curPlayingStatus}")
    }

    private fun dispatchListener(isBroadcast: Boolean = true) {
        // Iterates a copy so a listener can register or unregister during its callback without
        // modifying the list being looped over.
        val listenersCopy = mutableListOf<OnMvStatusChangeListener>().apply { addAll(listeners)  }
        listenersCopy.forEach { listener -> 
            if (mvStatus == 7 && !isBroadcast) {
                listener.onMvIdle(songId)
            }
            else if ((mvStatus == 7)) {
                listener.onMvPrepared(singerUid, songId)
            }
            // status 1 play
            else if (mvStatus == 1) {
                listener.onMvStarted(singerUid, songId, sessionId)
            }
            // status 2 pause
            else if (mvStatus == 2 && !isBroadcast) {
                listener.onMyMvEnd(singerUid, songId, flowerNum, recordId)
            }
            else if (mvStatus == 2) {
                listener.onMvPaused(singerUid, songId, flowerNum)
            }
            // status 3 stop
            else if (mvStatus == 3) {
                listener.onMvStopped(singerUid, songId)
            }
        }
    }

    /**
     * Unicast-only events: status 2 posts MvSecondaryEvent, status 7 posts MvSingingEvent, and any
     * other status posts nothing.
     */
    private fun postMyMvUpdateInfoEvent() {
        when(mvStatus) {
            2 -> {
                Sly.instance.postMessage(MvSecondaryEvent(songId, singerUid))
            }
            7 -> {
                Sly.instance.postMessage(MvSingingEvent(songId, singerUid))
            }
        }
    }

    /**
     * Broadcast events cover statuses 1, 2 and 3 only; 7 is reported through listeners alone.
     */
    private fun postMvUpdateInfoEvent() {
        when(mvStatus) {
            1 -> {
                Sly.instance.postMessage(MvPlayEvent(songId, singerUid))
            }
            2 -> {
                Sly.instance.postMessage(MvPauseEvent(songId, singerUid))
            }
            3 -> {
                Sly.instance.postMessage(MvStopEvent(songId, singerUid))
            }
        }
    }

    private fun getRoomId() : Long {
        // Falls back to 0L when the room service is missing, and callers still send their requests
        // with that id.
        return ServiceManager.instance.getService(IRoomApiService::class.java)?.getCurrentRoomId() ?: 0L
    }

    override fun mvEnd(): Observable<Boolean> {
        val rid = getRoomId()

        KLog.info(tag, "mvEnd songId: ${songId}, sessionId:${sessionId}, rid:${rid}")
        // Falls back to Observable.just(false) when the service or its request observable is null.
        return ServiceManager.instance.getService(IMvService::class.java)?.mvEndReq(songId, sessionId, rid)?.observeOn(AndroidSchedulers.mainThread())?.map {rsp ->
            KLog.info(tag, "mvEnd result:${rsp.result}")

            rsp.result == 0
        }?: Observable.just(false)
    }

    override fun mvSwitchStatus(status : Int): Observable<Boolean> {
        KLog.info(tag, "switchStatus songId:${songId}, sessionId:${sessionId}")

        // Without a session and song from a unicast there is nothing to address, so it fails
        // locally without a request.
        if (sessionId.isEmpty() || songId == 0L) {
            return Observable.just(false)
        }
        
        return ServiceManager.instance.getService(IMvService::class.java)?.mvSwithStatusReq(songId, status, sessionId, getRoomId())?.observeOn(AndroidSchedulers.mainThread())?.map { rsp ->
            KLog.info(tag, "mvSwitchStatus result:${rsp.result}")
            rsp.result == 0
        }?: Observable.just(false)
    }

    override fun mvSwitchSong() : Observable<Boolean> {
        KLog.info(tag, "switchSong songId: ${songId}")
        // Unlike mvSwitchStatus, there is no guard here, so a songId of 0L is sent as is.
        return ServiceManager.instance.getService(IMvService::class.java)?.mvSwitchSongReq(songId, getRoomId())?.observeOn(AndroidSchedulers.mainThread())?.map { rsp ->
            KLog.info(tag, "mvSwitchSong result:${rsp.result}")
            rsp.result == 0
        }?: Observable.just(false)
    }

    /**
     * The request uses the recordId argument, which shadows the field; the field appears only in
     * the log. Returns null when IMvService is missing.
     */
    override fun saveRecord(recordId : Long) : Observable<Boolean>? {
        KLog.info(tag, "switchStatus songId:${songId}, sessionId:${sessionId}, recordId:${this.recordId}")

        // A zero id is rejected locally with false.
        if(recordId == 0L) {
            return Observable.just(false)
        }

        return ServiceManager.instance.getService(IMvService::class.java)?.mvSaveRecordReq(recordId)?.observeOn(AndroidSchedulers.mainThread())?.map { rsp ->
            KLog.info(tag, "saveRecord result:${rsp.result}")
            rsp.result == 0
        }
    }

    override fun pasue() : Observable<Boolean>? {
        KLog.info(tag, "pasue songId:${songId}, sessionId:${sessionId}")
        // Sends status 4, which updatePlayingStatus maps to 2L when it comes back. Without
        // observeOn, the map runs on whatever thread emits the reply.
        return ServiceManager.instance.getService(IMvService::class.java)?.mvSwithStatusReq(songId, 4, sessionId, getRoomId())
                ?.map { it ->
                    KLog.info(tag, "mvSwithStatusReq status:2, result:${it.result}")

                    it.result == 0
                }
    }

    override fun play() : Observable<Boolean>? {
        KLog.info(tag, "play songId:${songId}, sessionId:${sessionId}")
        // Sends status 5, which also maps to 2L; like pasue, it does not switch threads and
        // returns null when the service is missing.
        return ServiceManager.instance.getService(IMvService::class.java)?.mvSwithStatusReq(songId, 5, sessionId, getRoomId())
                ?.map { it ->
                    KLog.info(tag, "mvSwithStatusReq status:1, result:${it.result}")

                    it.result == 0
                }
    }

    override fun getMvPlayingInfo(): IRoomMvService.MvPlayingInfo {
        // Builds a new snapshot from the current fields on each call, so later pushes do not
        // change an object already returned.
        return IRoomMvService.MvPlayingInfo(singerUid, songId, flowerNum, curPlayingStatus)
    }

    override fun regMvStateChangeListener(listener: OnMvStatusChangeListener) {
        // contains compares with equals, so a listener equal to one already registered is not
        // added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun unRegMvStateChangeListener(listener: OnMvStatusChangeListener) {
        listeners.remove(listener)
    }

    override fun onLeaved() {
        KLog.info(tag, "onLeaved")
        songId      = 0L
        singerUid   = 0L
        sessionId   = ""
        recordId    = 0L

        flowerNum   = 0L
        mvStatus    = 0
        // Reset before unregistering, so a later onJoined starts from the zero state.
        curPlayingStatus = 0

        // Listeners must register again after a rejoin.
        listeners.clear()

        // Both handlers are removed by the same keys used in onJoined.
        ServiceManager.instance.getService(ITransmitService::class.java)?.unRegisterServiceNotification("MvSongsBroadCast")
        ServiceManager.instance.getService(ITransmitService::class.java)?.unRegisterServiceNotification("MvSongsUniCast")
    }
}
