package com.yy.yinfu.room.ktvdirector

import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.ktvservice.message.RoomMike_OnGainMikeSucc_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMike_OnMikeChanged_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMike_OnQuiteMikeSucc_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMike_OnUpdateMikeList_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMv_OnMvStart_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMv_OnMvStop_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMv_OnMvSwitchNext_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMv_OnMyMvStart_Msg
import com.yy.yinfu.room.ktvservice.message.RoomMv_OnMyMvStop_Msg
import com.yy.yinfu.room.ktvservice.RoomMikeCenter
import tv.athena.annotation.MessageHandler
import tv.athena.core.message.MessageCenter
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

class SingleMicKtvDirector : KtvDirector() {

    private val TAG = "SingleMicKtvDirector"

    override fun onKtvStart() {
        KLog.i(TAG, "onKtvStart")
        clear()
        mvPlayer.stop()
        prepareKtv()
        // Registration comes only after clear() and prepareKtv(), so no handler runs against a
        // leftover uid or songId.
        MessageCenter.register(this)
    }

    override fun onKtvEnd() {
        KLog.i(TAG, "onKtvEnd")
        clear()
        stopMv()
        clearPlaylist()
        resetMvState()
        scaffold?.let {
            it.setMode(0)
        }
        mvPlayer.stop()
        MessageCenter.unregister(this)
    }

    /**
     * With uid and songId both 0, isMyMikeStarted and isMyMvStarted both return false.
     */
    private fun clear() {
        songId = 0
        uid = 0
    }

    // 抢到麦
    @MessageHandler
    override fun onGainMikeSucc(msg: RoomMike_OnGainMikeSucc_Msg) {
        KLog.i(TAG, "onGainMikeSucc pos:${msg.pos}, isPlayMyMv:${isMyMvStarted()}")
        scaffold?.let {
            it.setMode(2)
        }
    }

    // 收到更新麦位列表信息
    @MessageHandler
    override fun onUpdateMikeList(msg: RoomMike_OnUpdateMikeList_Msg) {
        if (!RoomMikeCenter.getInstance().isInSeat && !isMyMvQueued()) {
            scaffold?.let {
                it.setMode(0)
            }
        }
    }

    // 收到麦位信息变更
    @MessageHandler
    override fun onMikeChanged(msg: RoomMike_OnMikeChanged_Msg) {
        // Falls back to 0 when the login service or its uid is absent. The nonzero check stops an
        // unknown login from matching msg.uid.
        val loginUid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid ?: 0L
        if (loginUid != 0L && loginUid == msg.uid) {
            if (msg.state == 3 || msg.state == 2) {
                scaffold?.let {
                    it.setMode(0)
                }
            } else if (msg.state == 4 || msg.state == 5) {
                scaffold?.setSwitchEnabled(false)
            } else if (msg.state == 6) {
                scaffold?.setSwitchEnabled(true)
            }
        }
    }

    // 下麦
    @MessageHandler
    override fun onQuiteMikeSucc(msg: RoomMike_OnQuiteMikeSucc_Msg) {
        KLog.i(TAG, "onQuiteMikeSucc")
        scaffold?.let {
            it.setMode(0)
        }
    }

    // 点了一首歌
    @MessageHandler
    override fun onMyMvStart(msg: RoomMv_OnMyMvStart_Msg) {
        mvPlayer.stop()
        // The previous song is stopped before songId is overwritten. Once msg.songId is stored,
        // the old value can no longer be checked.
        if (songId > 0) {
            stopMv()
        }
        resetMvState()
        uid = msg.uid
        songId = msg.songId
        KLog.i(TAG, "onMyMvStart songId:$songId, uid:$uid")
    }

    /**
     * This is true when the logged-in user holds the mike with no song: uid matches and songId is
     * 0. The uid != 0 check keeps a missing login (0) from matching an empty uid.
     */
    private fun isMyMikeStarted(): Boolean {
        val loginUid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid ?: 0L
        return uid == loginUid && uid != 0L && songId == 0L
    }

    /**
     * This is the same test as isMyMikeStarted but with a song set, so the two are never true
     * together.
     */
    private fun isMyMvStarted(): Boolean {
        val loginUid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid ?: 0L
        return uid == loginUid && uid != 0L && songId != 0L
    }

    // 收到开始
    @MessageHandler
    override fun onMvStart(msg: RoomMv_OnMvStart_Msg) {
        KLog.i(TAG, "onMvStart uid:${msg.uid}, songId:${msg.songId}")
        // Stored before the checks below, because those checks read uid and songId.
        uid = msg.uid
        songId = msg.songId
        KLog.i(TAG, "isMyMikeStarted: ${isMyMikeStarted()}, isMyMvStarted:${isMyMvStarted()}")
        resetMvState()
        if (isMyMikeStarted()) {
            scaffold?.let {
                it.setMode(2)
            }
            scheduleMikeTimeout(300000) { onMvTimeout() }
        } else if (isMyMvStarted()) {
            scaffold?.let {
                it.setMode(1)
            }
            scheduleMvTimeout { onMvTimeout() }
        } else if (songId > 0) {
            scheduleMvTimeout()
        } else {
            KLog.i(TAG, "others mike now, uid:${uid}")
        }
    }

    // 点了切歌
    @MessageHandler
    override fun onMvSwitchNext(msg: RoomMv_OnMvSwitchNext_Msg) {
        KLog.i(TAG, "onMvSwitchNext")
        // Overwritten first so the branches test the owner of the next song, not the one being
        // replaced.
        songId = msg.songId
        uid = msg.uid
        mvPlayer.stop()
        if (isMyMvStarted()) {
            stopMv()
        } else if (isMyMikeStarted()) {
            resetMvState()
        } else if (songId > 0) {
            stopMv()
        }
    }

    // 我点了停止
    @MessageHandler
    override fun onMyMvStop(msg: RoomMv_OnMyMvStop_Msg) {
        // The uid logged here is still the previous value; it is replaced from msg below.
        KLog.i(TAG, "onMymvStop songId:${msg.songId}," +
                "uid:${uid}, " +
                "isMyMikeStarted:${isMyMikeStarted()}" +
                "isMyMvStarted: ${isMyMvStarted()}")
        songId = msg.songId
        uid = msg.uid
        mvPlayer.stop()
        if (isMyMikeStarted()) {
            resetMvState()
        } else if (isMyMvStarted()) {
            stopMv()
        }
    }

    // 收到停止
    @MessageHandler
    override fun onMvStop(msg: RoomMv_OnMvStop_Msg) {
        KLog.i(TAG, "onMvStop")
        mvPlayer.stop()
        songId = msg.songId
        uid = msg.uid
        if (songId > 0) {
            stopMv()
        }
        // Runs even when songId is 0, unlike stopMv().
        resetMvState()
    }
}
