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
import tv.athena.a.e
import tv.athena.klog.api.a_2

/**
 * Reacts to room mike and MV messages for a multi-mic KTV round and tracks the current song's
 * songId and uid, where 0 in both means no song.
 */
class MultiMicKtvDirector : KtvDirector() {

    private val TAG = "MultiMicKtvDirector"

    override fun onKtvStart() {
        a_2.b(TAG, "onKtvStart")

        // Resets songId and uid so that isMyMvStarted cannot match a song left over from an
        // earlier round.
        clear()
        scheduler.cancelAll()
        setUp()
        tv.athena.core.c.a_2.a(this)
    }

    override fun onKtvEnd() {
        a_2.b(TAG, "onKtvEnd")

        clear()
        stopMv()
        tearDown()
        scaffold?.setStatus(0)
        scheduler.cancelAll()
        tv.athena.core.c.a_2.b(this)
    }

    private fun clear() {
        songId = 0L
        uid = 0L
    }

    @e
    override fun onGainMikeSucc(msg: RoomMike_OnGainMikeSucc_Msg) {
        a_2.b(TAG, "onGainMikeSucc pos:${msg.pos}")
        scaffold?.setStatus(2)
    }

    @e
    override fun onUpdateMikeList(msg: RoomMike_OnUpdateMikeList_Msg) {
        // Status goes back to 0 only when the user holds no seat and nothing is playing.
        if (!RoomMikeCenter.getInstance().isInSeat() && !isPlaying()) {
            scaffold?.setStatus(0)
        }
    }

    @e
    override fun onMikeChanged(msg: RoomMike_OnMikeChanged_Msg) {
        // If the login service is missing, this lookup yields 0, and the nonzero check stops a
        // zero uid from matching a message.
        val uid = tv.athena.core.a.a_2.a(IUserLoginInfoService::class.java)?.uid ?: 0L
        if (uid != 0L && uid == msg.uid) {
            if (msg.type == 3 || msg.type == 2) {
                scaffold?.setStatus(0)
            } else if (msg.type == 4 || msg.type == 5) {
                scaffold?.setMikeOpen(false)
            } else if (msg.type == 6) {
                scaffold?.setMikeOpen(true)
            }
        }
    }

    @e
    override fun onQuiteMikeSucc(msg: RoomMike_OnQuiteMikeSucc_Msg) {
        a_2.b(TAG, "onQuireMikeSucc")
        scaffold?.setStatus(0)
    }

    @e
    override fun onMyMvStart(msg: RoomMv_OnMyMvStart_Msg) {
        scheduler.cancelAll()
        // A positive songId means an earlier song is still tracked, so it is stopped before the
        // new ids overwrite it.
        if (songId > 0) {
            stopMv()
        }
        songId = msg.songId
        uid = msg.uid
        a_2.b(TAG, "onMyMvStart songId:${songId}, uid:${uid}")
    }

    /**
     * This is true only when the tracked uid belongs to the logged-in user and both ids are
     * nonzero.
     */
    private fun isMyMvStarted() =
            uid == (tv.athena.core.a.a_2.a(IUserLoginInfoService::class.java)?.uid ?: 0L) && uid != 0L && songId != 0L

    /**
     * 即将播放伴奏
     */
    @e
    override fun onMvStart(msg: RoomMv_OnMvStart_Msg) {
        songId = msg.songId
        uid = msg.uid
        a_2.b(TAG, "onMvStart songId:${songId}, uid:${uid}")

        // Only the user's own song starts playback once it is prepared; everyone else only
        // prepares.
        if (isMyMvStarted()) {
            scaffold?.setStatus(1)
            // own song: start playback once prepared
            prepareMv { startMv() }
        } else {
            prepareMv()
        }
    }

    @e
    override fun onMvSwitchNext(msg: RoomMv_OnMvSwitchNext_Msg) {
        a_2.b(TAG, "onMvSwitchNext songId:${msg.songId}, uid:${uid}, msgSongId:${msg.songId}, msgUid:${uid}")
        a_2.b(TAG, "switch next song!")

        // The ids are replaced before isMyMvStarted runs, so the check looks at the next song, not
        // the finished one.
        songId = msg.songId
        uid = msg.uid

        scheduler.cancelAll()

        if (isMyMvStarted()) {
            scaffold?.setStatus(2)
        }
        stopMv()
    }

    @e
    override fun onMyMvStop(msg: RoomMv_OnMyMvStop_Msg) {
        scheduler.cancelAll()
        a_2.b(TAG, "onMymvStop songId:${msg.songId} uid:${uid}")
        songId = msg.songId
        uid = msg.uid
        scaffold?.setStatus(2)
        stopMv()

    }

    /**
     * 停止伴奏
     */
    @e
    override fun onMvStop(msg: RoomMv_OnMvStop_Msg) {
        scheduler.cancelAll()
        a_2.b(TAG, "onMvStop")
        songId = msg.songId
        uid = msg.uid
        stopMv()
    }


}
