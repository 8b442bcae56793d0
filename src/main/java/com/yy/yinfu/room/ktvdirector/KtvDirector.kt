/*
 * Holds the shared machinery of a KTV round for subclasses, which handle the bus's mike and MV
 * messages through the abstract handlers. setUp picks up an MV already playing, prepareMv looks up
 * the song and loads the core with its files, and startMv and stopMv play and pause it. The
 * Scheduler runs the mic and MV timeouts on the main thread. Rx requests go into one
 * CompositeDisposable that tearDown clears, and the core is fetched afresh on every use, so each
 * step does nothing while there is no live core.
 */
package com.yy.yinfu.room.ktvdirector

import android.os.Handler
import android.os.Looper
import com.yy.yinfu.livescaffold.api.IScaffoldService
import com.yy.yinfu.livescaffold.api.LiveCore
import com.yy.yinfu.room.ktvservice.RoomDownloadCenter
import com.yy.yinfu.room.ktvservice.RoomMikeCenter
import com.yy.yinfu.room.ktvservice.RoomMvCenter
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import com.yy.yinfu.room.ktvservice.event.GainMikeSuccMsg
import com.yy.yinfu.room.ktvservice.event.MikeChangedMsg
import com.yy.yinfu.room.ktvservice.event.MvPauseEvent
import com.yy.yinfu.room.ktvservice.event.MvPlayEvent
import com.yy.yinfu.room.ktvservice.event.MvSecondaryEvent
import com.yy.yinfu.room.ktvservice.event.MvSingingEvent
import com.yy.yinfu.room.ktvservice.event.MvStopEvent
import com.yy.yinfu.room.ktvservice.event.QuiteMikeSuccMsg
import com.yy.yinfu.room.ktvservice.event.UpdateMikeListMsg
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

/**
 * A KTV round in the room: what the user's live core ([scaffold]) does as the mic seats and the room's MV
 * change, told by the bus's mike and MV messages. [songId] and [uid] are the MV's song and singer (0: none).
 * The singer plays the song's downloaded files as the lead singer; the others follow the lead singer's sync data.
 */
abstract class KtvDirector : IDirectorLifecycle {
    /**
     * Both stay 0 until setUp or a subclass sets them; prepareMv and onMvTimeout read them at the
     * moment they are called.
     */
    protected var songId = 0L
    protected var uid = 0L
    /**
     * tearDown leaves these timers alone; they are removed only through cancelAll.
     */
    protected val scheduler = Scheduler()
    /**
     * tearDown clears it rather than disposing it, so the same director can add requests again
     * afterwards.
     */
    private val requests = CompositeDisposable()

    /**
     * Fetched on every access; null when there is no scaffold service or no core.
     */
    protected val scaffold: LiveCore?
        get() = ServiceManager.getService(IScaffoldService::class.java)?.core

    /**
     * The bus handlers each subclass provides, one per message type.
     */
    abstract fun onGainMikeSucc(msg: GainMikeSuccMsg)

    abstract fun onUpdateMikeList(msg: UpdateMikeListMsg)

    abstract fun onMikeChanged(msg: MikeChangedMsg)

    abstract fun onQuiteMikeSucc(msg: QuiteMikeSuccMsg)

    /** The user's own song is being prepared. */
    abstract fun onMyMvStart(msg: MvSingingEvent)

    abstract fun onMvStart(msg: MvPlayEvent)

    /** The song ended: the next one comes. */
    abstract fun onMvSwitchNext(msg: MvPauseEvent)

    abstract fun onMyMvStop(msg: MvSecondaryEvent)

    abstract fun onMvStop(msg: MvStopEvent)

    /** Follows the MV that is playing when the round starts, as the MV service tells it. */
    protected fun setUp() {
        // A null from updatePlayingInfo skips the whole step.
        RoomMvCenter.INSTANCE.updatePlayingInfo()?.subscribe({ told ->
            val playing = RoomMvCenter.INSTANCE.getMvPlayingInfo()
            // The MV is only adopted when the fetch reported true, the status is 2 and no song is
            // being followed, so this never overrides a song already set.
            if (told && playing.status == 2L && songId == 0L) {
                songId = playing.songId
                uid = playing.singerUid
                prepareMv()
            }
        }, { KLog.error(TAG, "playing info: $it") })?.let { requests.add(it) }
    }

    /** Drops the round's requests still under way. */
    protected fun tearDown() = requests.clear()

    /**
     * False when there is no core.
     */
    protected fun isPlaying(): Boolean = scaffold?.isPlaying == true

    /** The user has a song in the room's selected list. */
    protected fun isMyMvQueued(): Boolean = RoomVodCenter.INSTANCE.getMySelectedSongList().isNotEmpty()

    /**
     * Prepares the MV: the core follows its singer; the singer's own core takes the song's downloaded files (a
     * singer without them can't sing it: the song is switched). onPrepared runs once the core has the MV.
     */
    protected fun prepareMv(onPrepared: (() -> Unit)? = null) {
        // Without a core nothing is fetched and onPrepared never runs.
        val core = scaffold ?: return
        // The lead singer is set at once, before the song info comes back.
        core.currentLeadSingerUid = uid
        // The song that plays is off the room's selected list now.
        requests.add(RoomVodCenter.INSTANCE.updateSelectedSongList().subscribe({}, { KLog.error(TAG, "selected list: $it") }))
        // The song info is handled on the main thread, where the core is prepared.
        requests.add(RoomVodCenter.INSTANCE.querySongInfo(songId).observeOn(AndroidSchedulers.mainThread()).subscribe({ song ->
            val accompany = song?.let { RoomDownloadCenter.INSTANCE.getLocalAccompanyFilePath(it) }
            // A core whose whoAmI is 1, with no local accompaniment, asks the MV service to switch
            // songs and skips prepare and onPrepared.
            if (core.whoAmI == 1 && accompany == null) {
                KLog.warn(TAG, "song $songId is not downloaded: switched")
                requests.add(RoomMvCenter.INSTANCE.mvSwitchSong().subscribe({}, { KLog.error(TAG, "switch: $it") }))
                return@subscribe
            }
            // The MV's picture goes with the accompaniment: the downloaded file, else the song's link.
            core.prepare(accompany ?: song?.accompaniment ?: "", accompany ?: "",
                song?.let { RoomDownloadCenter.INSTANCE.getLocalOriginalFilePath(it) } ?: "")
            // Runs only after prepare, never after a switch or an error.
            onPrepared?.invoke()
        }, { KLog.error(TAG, "song $songId: $it") }))
    }

    /** Plays the prepared MV (the lead singer's core plays it; the others' follow it). */
    protected fun startMv() {
        scaffold?.play()
    }

    /** Stops the MV's playing. */
    protected fun stopMv() {
        scaffold?.pause()
    }

    /** The core's part as the user's seat has it: on a seat (2), or listening (0). */
    protected fun resetMvState() {
        // Read from RoomMikeCenter on each call, so it follows the user's seat at that moment.
        scaffold?.whoAmI = if (RoomMikeCenter.INSTANCE.isInSeat()) 2 else 0
    }

    /** Calls onTimeout when the user's turn on the mic is not over after ms. */
    protected fun scheduleMikeTimeout(ms: Long, onTimeout: () -> Unit) = scheduler.schedule(ms, onTimeout)

    /** Prepares and plays the MV; onTimeout runs when it is not over after MV_TIMEOUT. */
    protected fun scheduleMvTimeout(onTimeout: (() -> Unit)? = null) {
        // The timer starts now, not when playback begins, and it fires even if prepare never
        // completes.
        prepareMv { startMv() }
        onTimeout?.let { scheduler.schedule(MV_TIMEOUT, it) }
    }

    /** The user's turn ran out: the MV service ends it. */
    protected fun onMvTimeout() {
        KLog.info(TAG, "turn of $uid timed out, song $songId")
        // The end request joins requests, so tearDown can drop it while it is still under way.
        requests.add(RoomMvCenter.INSTANCE.mvEnd().subscribe({}, { KLog.error(TAG, "end: $it") }))
    }

    /** The round's timers, on the main thread. */
    class Scheduler {
        /**
         * Each Scheduler has its own Handler, so cancelAll removes only this scheduler's tasks.
         */
        private val handler = Handler(Looper.getMainLooper())

        fun schedule(delayMs: Long, task: () -> Unit) {
            // A delay of 0 or less runs the task on the next turn of the main loop.
            handler.postDelayed(task, delayMs)
        }

        /**
         * The null token removes every task still pending on this handler.
         */
        fun cancelAll() = handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val TAG = "KtvDirector"

        /** The longest an MV lasts. */
        const val MV_TIMEOUT = 10 * 60 * 1000L
    }
}
