/*
 * Tracks which user and song currently hold the KTV turn in a single-mic room and, from bus
 * events, sets the scaffold's whoAmI value and mic state and starts or stops the MV. onKtvStart
 * resets uid and songId, stops any MV and subscribes to Sly; onKtvEnd resets, tears down and
 * unsubscribes. Most handlers overwrite uid and songId from the incoming event, then compare uid
 * with the logged-in uid to pick a branch. A nonzero songId counts as an MV turn and zero as a
 * mic-only turn. SingleMicKtvDirectorSlyBinder delivers the events.
 */
package com.yy.yinfu.room.ktvdirector

import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.ktvservice.event.GainMikeSuccMsg
import com.yy.yinfu.room.ktvservice.event.MikeChangedMsg
import com.yy.yinfu.room.ktvservice.event.QuiteMikeSuccMsg
import com.yy.yinfu.room.ktvservice.event.UpdateMikeListMsg
import com.yy.yinfu.room.ktvservice.event.MvPlayEvent
import com.yy.yinfu.room.ktvservice.event.MvStopEvent
import com.yy.yinfu.room.ktvservice.event.MvPauseEvent
import com.yy.yinfu.room.ktvservice.event.MvSingingEvent
import com.yy.yinfu.room.ktvservice.event.MvSecondaryEvent
import com.yy.yinfu.room.ktvservice.RoomMikeCenter
import tv.athena.annotation.MessageBinding
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

class SingleMicKtvDirector : KtvDirector() {

    private val TAG = "SingleMicKtvDirector"

    override fun onKtvStart() {
        KLog.i(TAG, "onKtvStart")
        clear()
        stopMv()
        setUp()
        // Registration comes only after clear() and setUp(), so no handler runs against a
        // leftover uid or songId.
        Sly.instance.subscribe(this)
    }

    /**
     * Unsubscribing is the last step, so handlers can still run while the state is being reset and
     * torn down, but none can reach this director after it returns.
     */
    override fun onKtvEnd() {
        KLog.i(TAG, "onKtvEnd")
        clear()
        stopMv()
        tearDown()
        resetMvState()
        // whoAmI is set back to 0 only when a scaffold is attached; with no scaffold this step
        // does nothing.
        scaffold?.let {
            it.whoAmI = 0
        }
        stopMv()
        Sly.instance.unSubscribe(this)
    }

    /**
     * With both fields at 0, isMyMikeStarted and isMyMvStarted both return false because they
     * require uid != 0.
     */
    private fun clear() {
        songId = 0
        uid = 0
    }

    // 抢到麦
    @MessageBinding
    override fun onGainMikeSucc(msg: GainMikeSuccMsg) {
        // isMyMvStarted here reads the uid and songId left by earlier events, because this handler
        // does not change them; msg.pos is only logged.
        KLog.i(TAG, "onGainMikeSucc pos:${msg.pos}, isPlayMyMv:${isMyMvStarted()}")
        scaffold?.let {
            it.whoAmI = 2
        }
    }

    // 收到更新麦位列表信息
    @MessageBinding
    override fun onUpdateMikeList(msg: UpdateMikeListMsg) {
        // whoAmI drops to 0 only when the local user has no seat and no queued MV; otherwise the
        // current value is kept.
        if (!RoomMikeCenter.INSTANCE.isInSeat() && !isMyMvQueued()) {
            scaffold?.let {
                it.whoAmI = 0
            }
        }
    }

    // 收到麦位信息变更
    @MessageBinding
    override fun onMikeChanged(msg: MikeChangedMsg) {
        // A missing login service yields 0, and the check below then ignores the message, so a
        // logged-out client never acts on mic changes.
        val loginUid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid ?: 0L
        if (loginUid != 0L && loginUid == msg.uid) {
            // Types 3 and 2 reset whoAmI, 4 and 5 disable the mic, and 6 enables it; any other
            // type, or a change for another user, is ignored.
            if (msg.type == 3 || msg.type == 2) {
                scaffold?.let {
                    it.whoAmI = 0
                }
            } else if (msg.type == 4 || msg.type == 5) {
                scaffold?.enableMic(false)
            } else if (msg.type == 6) {
                scaffold?.enableMic(true)
            }
        }
    }

    // 下麦
    @MessageBinding
    override fun onQuiteMikeSucc(msg: QuiteMikeSuccMsg) {
        KLog.i(TAG, "onQuiteMikeSucc")
        scaffold?.let {
            it.whoAmI = 0
        }
    }

    // 点了一首歌
    @MessageBinding
    override fun onMyMvStart(msg: MvSingingEvent) {
        // The previous MV is stopped and reset before the new uid and songId are stored; this
        // handler sets no role and schedules no timeout, which happens in onMvStart.
        stopMv()
        if (songId > 0) {
            stopMv()
        }
        resetMvState()
        uid = msg.uid
        songId = msg.songId
        KLog.i(TAG, "onMyMvStart songId:$songId, uid:$uid")
    }

    /**
     * Example with login uid 42: uid 42 and songId 0 gives true; uid 42 and songId 7 gives false
     * here and true in isMyMvStarted, so the two can't both hold.
     */
    private fun isMyMikeStarted(): Boolean {
        val loginUid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid ?: 0L
        return uid == loginUid && uid != 0L && songId == 0L
    }

    private fun isMyMvStarted(): Boolean {
        val loginUid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid ?: 0L
        return uid == loginUid && uid != 0L && songId != 0L
    }

    // 收到开始
    @MessageBinding
    override fun onMvStart(msg: MvPlayEvent) {
        KLog.i(TAG, "onMvStart uid:${msg.uid}, songId:${msg.songId}")
        // The fields are overwritten before the checks so both predicates read this event's
        // values, not the previous turn's.
        uid = msg.uid
        songId = msg.songId
        KLog.i(TAG, "isMyMikeStarted: ${isMyMikeStarted()}, isMyMvStarted:${isMyMvStarted()}")
        resetMvState()
        // With login uid 42: event uid 42, songId 0 sets whoAmI 2 and a mic timeout; uid 42,
        // songId 7 sets whoAmI 1 and an MV timeout with a callback; uid 99, songId 7 schedules an
        // MV timeout without a callback; uid 99, songId 0 only logs.
        if (isMyMikeStarted()) {
            scaffold?.let {
                it.whoAmI = 2
            }
            scheduleMikeTimeout(300000) { onMvTimeout() }
        } else if (isMyMvStarted()) {
            scaffold?.let {
                it.whoAmI = 1
            }
            scheduleMvTimeout { onMvTimeout() }
        } else if (songId > 0) {
            scheduleMvTimeout()
        } else {
            KLog.i(TAG, "others mike now, uid:${uid}")
        }
    }

    // 点了切歌
    @MessageBinding
    override fun onMvSwitchNext(msg: MvPauseEvent) {
        KLog.i(TAG, "onMvSwitchNext")
        // Both fields come from the event before any check, so the branches below test the new
        // turn. Only a local mic-only turn also has its MV state reset.
        songId = msg.songId
        uid = msg.uid
        stopMv()
        if (isMyMvStarted()) {
            stopMv()
        } else if (isMyMikeStarted()) {
            resetMvState()
        } else if (songId > 0) {
            stopMv()
        }
    }

    // 我点了停止
    @MessageBinding
    override fun onMyMvStop(msg: MvSecondaryEvent) {
        KLog.i(TAG, "onMymvStop songId:${msg.songId}," +
                "uid:${uid}, " +
                "isMyMikeStarted:${isMyMikeStarted()}" +
                "isMyMvStarted: ${isMyMvStarted()}")
        // The log above shows the new songId but the old uid and predicates, because the fields
        // are overwritten only here.
        songId = msg.songId
        uid = msg.uid
        stopMv()
        if (isMyMikeStarted()) {
            resetMvState()
        } else if (isMyMvStarted()) {
            stopMv()
        }
    }

    // 收到停止
    @MessageBinding
    override fun onMvStop(msg: MvStopEvent) {
        KLog.i(TAG, "onMvStop")
        // stopMv runs before the fields change, and resetMvState always runs last whatever songId
        // is; whoAmI is left as it was.
        stopMv()
        songId = msg.songId
        uid = msg.uid
        if (songId > 0) {
            stopMv()
        }
        resetMvState()
    }
}
