/*
 * Drives accompaniment playback, the scaffold's whoAmI value and the mic state in a multi-mic room
 * by reacting to mike and MV events. onKtvStart resets state, cancels scheduled work, calls setUp
 * and subscribes to Sly; onKtvEnd undoes this, stopping the MV and unsubscribing. The handlers
 * share the songId and uid fields, and most MV handlers overwrite both from the message before
 * acting. isMyMvStarted compares the stored uid with the logged-in user to decide whether this
 * client owns the current song.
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

class MultiMicKtvDirector : KtvDirector() {

    private val TAG = "MultiMicKtvDirector"

    override fun onKtvStart() {
        KLog.i(TAG, "onKtvStart")

        // Song ids are cleared before scheduled work is cancelled, so a new session starts with no
        // song owned.
        clear()
        scheduler.cancelAll()
        setUp()
        Sly.instance.subscribe(this)
    }

    override fun onKtvEnd() {
        KLog.i(TAG, "onKtvEnd")

        // Mirrors onKtvStart in reverse: it clears ids, stops any MV, tears down, resets whoAmI to
        // 0, and only then drops the Sly subscription.
        clear()
        stopMv()
        tearDown()
        scaffold?.whoAmI = 0
        scheduler.cancelAll()
        Sly.instance.unSubscribe(this)
    }

    private fun clear() {
        songId = 0L
        uid = 0L
    }

    @MessageBinding
    override fun onGainMikeSucc(msg: GainMikeSuccMsg) {
        KLog.i(TAG, "onGainMikeSucc pos:${msg.pos}")
        scaffold?.whoAmI = 2
    }

    @MessageBinding
    override fun onUpdateMikeList(msg: UpdateMikeListMsg) {
        // whoAmI falls to 0 only when the user holds no seat and nothing is playing, so a list
        // update during playback leaves it unchanged.
        if (!RoomMikeCenter.INSTANCE.isInSeat() && !isPlaying()) {
            scaffold?.whoAmI = 0
        }
    }

    @MessageBinding
    override fun onMikeChanged(msg: MikeChangedMsg) {
        // A missing login service or uid gives 0, and the uid != 0 check then ignores the event;
        // events about other users are ignored too.
        val uid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid ?: 0L
        if (uid != 0L && uid == msg.uid) {
            // Types 2 and 3 reset whoAmI to 0, types 4 and 5 disable the mic, and type 6 enables
            // it; any other type does nothing.
            if (msg.type == 3 || msg.type == 2) {
                scaffold?.whoAmI = 0
            } else if (msg.type == 4 || msg.type == 5) {
                scaffold?.enableMic(false)
            } else if (msg.type == 6) {
                scaffold?.enableMic(true)
            }
        }
    }

    @MessageBinding
    override fun onQuiteMikeSucc(msg: QuiteMikeSuccMsg) {
        KLog.i(TAG, "onQuireMikeSucc")
        scaffold?.whoAmI = 0
    }

    @MessageBinding
    override fun onMyMvStart(msg: MvSingingEvent) {
        // If a song is already tracked (songId > 0), its MV is stopped before the new message's
        // ids replace it.
        scheduler.cancelAll()
        if (songId > 0) {
            stopMv()
        }
        songId = msg.songId
        uid = msg.uid
        KLog.i(TAG, "onMyMvStart songId:${songId}, uid:${uid}")
    }

    /**
     * True only when the stored uid is nonzero and equals the logged-in uid, and songId is set;
     * for example, uid 42 logged in as 42 with songId 0 gives false.
     */
    private fun isMyMvStarted() =
            uid == (ServiceManager.getService(IUserLoginInfoService::class.java)?.uid ?: 0L) && uid != 0L && songId != 0L

    /**
     * 即将播放伴奏
     */
    @MessageBinding
    override fun onMvStart(msg: MvPlayEvent) {
        songId = msg.songId
        uid = msg.uid
        KLog.i(TAG, "onMvStart songId:${songId}, uid:${uid}")

        // Ownership is judged from the ids just stored: only the owner sets whoAmI to 1, while
        // others call prepareMv with no start callback.
        if (isMyMvStarted()) {
            scaffold?.whoAmI = 1
            // own song: start playback once prepared
            prepareMv { startMv() }
        } else {
            prepareMv()
        }
    }

    @MessageBinding
    override fun onMvSwitchNext(msg: MvPauseEvent) {
        // Logs the previous ids before the message's ids overwrite them.
        KLog.i(TAG, "onMvSwitchNext songId:${songId}, uid:${uid}, msgSongId:${msg.songId}, msgUid:${msg.uid}")
        KLog.i(TAG, "switch next song!")

        songId = msg.songId
        uid = msg.uid

        scheduler.cancelAll()

        // An owner of the newly stored ids drops whoAmI to 2, and the MV is stopped in every case.
        if (isMyMvStarted()) {
            scaffold?.whoAmI = 2
        }
        stopMv()
    }

    @MessageBinding
    override fun onMyMvStop(msg: MvSecondaryEvent) {
        scheduler.cancelAll()
        KLog.i(TAG, "onMymvStop songId:${msg.songId} uid:${uid}")
        songId = msg.songId
        uid = msg.uid
        // Unlike onMvSwitchNext, this sets whoAmI to 2 without checking ownership.
        scaffold?.whoAmI = 2
        stopMv()

    }

    /**
     * 停止伴奏
     */
    @MessageBinding
    override fun onMvStop(msg: MvStopEvent) {
        // Like the other stop paths, this cancels scheduled work first and keeps the message's ids
        // as the current ones.
        scheduler.cancelAll()
        KLog.i(TAG, "onMvStop")
        songId = msg.songId
        uid = msg.uid
        stopMv()
    }


}
