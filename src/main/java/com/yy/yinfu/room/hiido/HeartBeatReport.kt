/*
 * Sends room-presence statistics to Hiido while the user is in a room. On first access the object
 * subscribes to Sly messages and to room join/leave callbacks. Joining records the join time,
 * starts a three-minute repeating report, builds the room and state session ids and sends a
 * report. Each app life event inside a room restarts the state timer and session and reports once.
 * Leaving sends a last report, clears roomId and stops the timer. Every report goes through
 * sendStatistic, which reads the shared timing and session fields.
 */
package com.yy.yinfu.room.hiido

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent
import com.yy.yinfu.arch.app.AppLifeEvent
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.utils.NetworkUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Random
import java.util.concurrent.TimeUnit
import tv.athena.annotation.MessageBinding
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.hiido.api.IHiidoService
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.SourceUtils
import tv.athena.util.VersionUtil
import tv.athena.util.hash.Md5Util

object HeartBeatReport {
    val TAG = "HeartBeatReport"
    val ACT = "sjyychndo"
    /**
     * Set only by startHeart and cleared by endHeart, so it is non-null only while inside a room.
     */
    var heartBeat: Disposable? = null
    /**
     * Set once per join, so tdr measures the whole stay in the room.
     */
    var inRoomTime = 0L
    /**
     * Zero means no current room, and appLifeEvent then reports nothing.
     */
    var roomId = 0L
    //是否在后台
    var isAppFront = 0
    var roomSessid = ""
    var sateSessid = ""
    /**
     * Reset on join and on every app life event, so dr measures only the current segment.
     */
    var inSateTime = 0L


    init {
        KLog.info(TAG, "init")
        Sly.instance.subscribe(this)
        ServiceManager.getService(IRoomApiService::class.java)?.registerRoomLifeCycle(object : IRoomApiService.IRoomLifeCycle {
            override fun onJoinRoom(room: KRoomInfo) {
                super.onJoinRoom(room)
                KLog.info(TAG, "room heart report ---> join room:" + room.roomId)
                roomId = room.roomId
                inSateTime = System.currentTimeMillis()
                // Both timers share one timestamp, so tdr and dr start together. Example: after 90
                // s the app changes state, and a heartbeat at 180 s reports tdr 180 and dr 90.
                inRoomTime = inSateTime
                startHeart()
                roomSessid = buildSessionId(inRoomTime, roomId.toString() + "")
                sateSessid = buildSessionId(inSateTime, roomId.toString() + "")
                sendStatistic(2, 0, roomId)
            }

            override fun onLeaveRoom(roomId: Long) {
                super.onLeaveRoom(roomId)
                KLog.info(TAG, "room heart report ---> leave room:" + roomId)
                // Uses the callback's roomId parameter, and reports before the field is cleared.
                sendStatistic(2, isAppFront, roomId)
                // The object name is needed because the parameter shadows the field.
                HeartBeatReport.roomId = 0
                endHeart()
            }
        })
    }


    @MessageBinding
    fun appLifeEvent(event: AppLifeEvent) {
        // State 0 gives 0 and any other state gives 1; the branches below use this new value.
        isAppFront = if (event.state == 0) 0 else 1
        if (roomId != 0L) {
            inSateTime = System.currentTimeMillis()
            sateSessid = buildSessionId(inSateTime, roomId.toString() + "")
            if (isAppFront == 0) {
                KLog.info(TAG, "room heart report ---> app on front")
                sendStatistic(5, 1, roomId)
            } else {
                KLog.info(TAG, "room heart report ---> app on back")
                sendStatistic(4, 0, roomId)
            }
        }
    }

    private fun startHeart() {
        // The first tick comes three minutes after join and then every three minutes. Each tick
        // reads isAppFront and roomId at that moment. An error only prints its stack trace, which
        // ends the interval stream.
        heartBeat = Observable.interval(3L, 3L, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> { sendStatistic(8, isAppFront, roomId) },
                        Consumer<Throwable> { throwable ->
                            throwable.printStackTrace()
                        })
    }

    private fun endHeart() {
        heartBeat?.dispose()
        heartBeat = null
    }

    @Synchronized
    private fun sendStatistic(type: Int, btype: Int, sid: Long) {
        val content = buildStatisContent(type, btype, sid)
        KLog.info(TAG, "sendAPPDo content:" + content.content)
        HiidoSDK.instance().reportStatisticContentTemporary(ACT, content)
    }

    @Synchronized
    private fun buildStatisContent(type: Int, btype: Int, sid: Long): StatisContent {
        val content = StatisContent()
        val now = System.currentTimeMillis()
        // Integer division truncates to whole seconds, so 125400 ms becomes 125.
        val tdr = (now - inRoomTime) / 1000
        val dr = (now - inSateTime) / 1000
        val deviceId = HiidoSDK.instance().getDeviceId(AppContext.get())
        val mac = HiidoSDK.instance().getMac(AppContext.get())
        val source = SourceUtils.getSource(AppContext.get())
        val ver = VersionUtil.getVersionName(AppContext.get())
        val networkType = this.networkType
        val time = System.currentTimeMillis() / 1000
        val uid = ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid() ?: 0L
        content.put("act", ACT)
        content.put("time", time.toString())
        content.put("key", key)
        // sessid carries the state session and tsed the room session, so segments can be grouped
        // under one stay.
        content.put("sessid", sateSessid)
        content.put("type", type)
        content.put("btype", btype)
        content.put("appkey", HiidoSDK.instance().getAppKey())
        content.put("ver", ver)
        content.put("uid", uid)
        content.put("imei", deviceId)
        content.put("mac", mac)
        content.put("sid", sid)
        content.put("subsid", 0)
        content.put("net", networkType)
        content.put("source", source)
        content.put("dr", dr.toString())
        content.put("tsed", roomSessid)
        content.put("tdr", tdr.toString())
        content.put("rt", "")
        content.put("from", "")
        content.put("token", "")
        content.put("hdid", ServiceManager.getService(IHiidoService::class.java)?.hdId)
        content.put("rk", "0")
        return content
    }

    /**
     * Recomputed on each read from ACT, the current second and a fixed suffix, so the key changes
     * every second.
     */
    private val key: String
        @Synchronized
        get() {
            val time = System.currentTimeMillis() / 1000
            return Md5Util.md5(ACT + time.toString() + "" + "HiidoYYSystem")
        }

    @Synchronized
    private fun buildSessionId(time: Long, roomIdText: String): String {
        // The random part, from 0 to 9999, keeps the room and state ids built in the same
        // millisecond on join apart in nearly all cases.
        return Md5Util.md5(time.toString() + HiidoSDK.instance().getDeviceId(AppContext.get()) + roomIdText + Random().nextInt(10000).toString() + "")
    }

    // Maps the device network type to the report's "net" code
    private val networkType: Int
        get() = when (NetworkUtils.getNetworkType().ordinal) {
            0 -> 0
            1 -> 3
            2 -> 1
            3 -> 2
            4 -> 4
            else -> 0
        }
}
