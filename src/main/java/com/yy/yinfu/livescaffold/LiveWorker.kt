/*
 * LiveWorker is a singleton that drives one room's media: a video player bound to a TextureView,
 * two file players for the accompaniment and original tracks, and an RTC audio core. The role held
 * in whoAmI decides which parts run. Role 1 plays the local tracks and broadcasts progress through
 * SyncExecutor over RTC app messages. Other participants receive that progress and seek their
 * video to match. prepare stores URLs and, for role 1 only, creates the file players, while
 * addVideoView creates the video core, so either call may come first. All listener callbacks are
 * posted to the main thread.
 */
package com.yy.yinfu.livescaffold

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import com.yy.yinfu.livescaffold.api.LiveCore
import com.yy.yinfu.livescaffold.audio.AudioCore
import com.yy.yinfu.livescaffold.audio.AudioCoreWrapper
import com.yy.yinfu.livescaffold.audio.RtcEventHandler
import com.yy.yinfu.livescaffold.audio.fileplayer.FilePlayer
import com.yy.yinfu.livescaffold.audio.fileplayer.FilePlayer.FilePlayerCallback
import com.yy.yinfu.livescaffold.sync.SyncExecutor
import com.yy.yinfu.livescaffold.sync.SyncInterface
import com.yy.yinfu.livescaffold.vod.PlayerCore
import com.yy.yinfu.livescaffold.vod.PlayerCoreImpl
import com.yy.yylivesdk4cloud.YYLiveRtcEventHandler
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import java.util.Arrays

/**
 *
 * 1. 视频播放器
 *
 *
 * 2. 本地音频播放器
 *
 *
 * 3. 音频直播
 *
 *
 */
object LiveWorker : LiveCore {

    /**
     * All listener notifications go through runOnMainThread, so listeners run on the main thread
     * whichever RTC or player thread raised the event.
     */
    private val mainThread = Handler(Looper.getMainLooper())

    /**
     * The add and remove methods below check contains first, so a listener is never registered
     * twice.
     */
    private val mLiveListeners = mutableListOf<LiveCore.LiveCoreListener>()
    private val mVideoPlayerListeners = mutableListOf<LiveCore.VideoPlayerListener>()

    // 视频播放
    private var mVideoUrl: String? = null
    /**
     * Only addVideoView assigns this, and only releaseVideoCore clears it. While it is null, every
     * video call here is skipped by a safe call.
     */
    private var mVideoCore: PlayerCore? = null

    // 音频播放
    private var mAudioTrackAccompanyUrl: String? = null
    /**
     * Set by prepare and cleared by release. prepareAudio only sets a source when these are
     * non-null.
     */
    private var mAudioTrackOriginalUrl: String? = null
    /**
     * Created lazily by prepareAudio and never released in this object. Later prepares reuse the
     * same players and only change their sources.
     */
    private var mTrackAccompany: FilePlayer? = null
    private var mTrackOriginal: FilePlayer? = null

    // Audio core. Aka, RTC
    private val mAudioCore: AudioCore

    /**
     * Object initializers run in textual order. mAudioCore is therefore assigned before mSync
     * captures it, and mSync exists before the second init block registers handlers that use it.
     * Reordering these blocks would break that.
     */
    init {
        KLog.info(TAG, "init")
        mAudioCore = AudioCoreWrapper
        // The cast throws if the app context is not an Application.
        mAudioCore.prepare(AppContext.get() as Application)
    }

    // 播放进度同步
    private val mSync = SyncExecutor(object : SyncInterface {
        // Progress prefers the accompaniment track, then the video, then 0. A lead whose
        // accompaniment is at 12000 reports 12000 even if its video shows 11800.
        override fun getMediaProgress(): Long {
            return mTrackAccompany?.position ?: (mVideoCore?.currentPosition ?: 0)
        }

        // Length takes the opposite priority: video duration first, then the accompaniment, then
        // 0.
        override fun getMediaLength(): Long {
            return mVideoCore?.duration ?: (mTrackAccompany?.duration ?: 0)
        }

        // Only the accompaniment counts here. A participant without a file player always reports
        // false.
        override fun isPlaying(): Boolean {
            return mTrackAccompany?.isPlaying ?: false
        }

        // Outgoing sync data travels as RTC app message data. Incoming data arrives through
        // onRecvUserAppMsgData below.
        override fun send(bytes: ByteArray) {
            mAudioCore.sendMsgData(bytes)
        }

        // Only the video follows the received progress. Local file players are not touched here.
        override fun sync(mediaProgress: Long, mediaLength: Long, leadPlays: Boolean) {
            // 根据状态调整播放器
            mVideoCore?.apply {
                // A playing lead starts a stopped video with a two-argument seek. A stopped lead
                // seen while the video is playing is seeked, then paused. Every other case only
                // does a plain seek.
                if (leadPlays && !isPlaying) {
                    play()
                    seekTo(mediaProgress, true)
                } else if (!leadPlays && isPlaying) {
                    seekTo(mediaProgress, true)
                    pause()
                } else {
                    seekTo(mediaProgress)
                }
            }

            // 通知前端, while the lead singer plays: an ended song's last position would cover the room's end state
            if (leadPlays) runOnMainThread { mLiveListeners.forEach { it.onPlayProgress(mediaProgress, mediaLength) } }
        }

    })

    /**
     * Runs after mSync is built, so the handlers below can forward RTC events to it.
     */
    init {
        mAudioCore.registerRtcEventHandler(object : RtcEventHandler() {
            override fun onRecvUserAppMsgData(data: ByteArray?, fromUserId: String?) {
                super.onRecvUserAppMsgData(data, fromUserId)
                // Messages with null data, or with a null or empty sender, are dropped before
                // reaching sync.
                if (data != null && fromUserId != null && fromUserId.isNotEmpty()) {
                    mSync.receiveSyncData(data, fromUserId)
                }
            }

            override fun onCaptureVolumeIndication(totalVolume: Int, cpt: Int, micVolume: Int) {
                super.onCaptureVolumeIndication(totalVolume, cpt, micVolume)
                // The Int value from the capture callback is widened to Long for the sync
                // executor.
                mSync.captureAudioCpt(cpt.toLong())
            }

            override fun onAudioPlayData(
                data: ByteArray?,
                cpt: Long,
                pts: Long,
                uid: String?,
                duration: Long
            ) {
                super.onAudioPlayData(data, cpt, pts, uid, duration)
                // Frames with a null uid are not passed to sync.
                uid?.let {
                    mSync.playAudioCpt(cpt, it)
                }
            }

            override fun onAudioVolumeIndication(
                speakers: Array<out YYLiveRtcEventHandler.AudioVolumeInfo>?,
                totalVolume: Int
            ) {
                super.onAudioVolumeIndication(speakers, totalVolume)
                // Null or empty speaker arrays post nothing. Otherwise the entries are copied into
                // VolumeInfo values on the callback thread before the copy is posted to the main
                // thread.
                if (!speakers.isNullOrEmpty()) {
                    val speakersClone = mutableListOf<LiveCore.VolumeInfo>()
                    speakers.forEach {
                        speakersClone.add(LiveCore.VolumeInfo(it.uid, it.volume, it.pts))
                    }
                    runOnMainThread { mLiveListeners.forEach { it.onAudioVolumeIndication(speakersClone, totalVolume) } }
                }
            }

        })
    }

    override val isChannelJoined: Boolean get() = mAudioCore.isChannelJoined

    /**
     * As a compile-time constant it is inlined, which is why the init block above can log with it
     * before its declaration.
     */
    private const val TAG = "LiveWorker"

    /**
     * Every write runs this setter, including the reset in release. A value outside 0 to 2 only
     * clears isSignalBroadcaster and changes nothing else.
     */
    override var whoAmI: Int = 0
        set(value) {
            field = value
            KLog.info(TAG, "set whoAmI $value")
            // The lead singer sends the sync data; the others follow it.
            mSync.isSignalBroadcaster = value == 1
            when (field) {
                0 -> {
                    mAudioCore.isMicEnable = false
                    mAudioCore.isAudioEnable = false
                    mTrackAccompany?.stop()
                    mTrackOriginal?.stop()
                    mSync.setPlaying(false)
                }
                // Role 1 does not create the file players. They exist only if prepare ran while
                // whoAmI was already 1.
                1 -> {
                    mAudioCore.isMicEnable = true
                    mAudioCore.isAudioEnable = true
                    mAudioCore.isInEarMonitorEnable = true
                    mSync.setPlaying(true)
                }
                // Role 2 keeps the mic and audio on like role 1, but stops local tracks and marks
                // sync as not playing.
                2 -> {
                    mAudioCore.isMicEnable = true
                    mAudioCore.isAudioEnable = true
                    mAudioCore.isInEarMonitorEnable = true
                    mTrackAccompany?.stop()
                    mTrackOriginal?.stop()
                    mSync.setPlaying(false)
                }
                else -> {
                }
            }
        }

    /**
     * Forwarded to the sync executor. Nothing else in this object reads it.
     */
    override var currentLeadSingerUid: Long = 0
        set(value) {
            field = value
            mSync.currentLeadSingerUid = value
            KLog.info(TAG, "set currentLeadSingerUid $value")
        }

    /**
     * Exactly one track is audible: the chosen one gets fileVolume and the other gets 0. For
     * example, true with fileVolume 50 gives accompaniment 0 and original 50.
     */
    override var isOriginalBackgroundAudio: Boolean = false
        set(value) {
            field = value
            KLog.info(TAG, "set isOriginalBackgroundAudio $value")
            if (field) {
                mTrackAccompany?.setVolume(0)
                mTrackOriginal?.setVolume(fileVolume)
            } else {
                mTrackAccompany?.setVolume(fileVolume)
                mTrackOriginal?.setVolume(0)
            }
        }

    /**
     * Not stored here. Reads and writes go straight to the audio core.
     */
    override var micVolume: Int
        get() = mAudioCore.micVolume
        set(value) {
            KLog.info(TAG, "set micVolume $value")
            mAudioCore.micVolume = value
        }

    /**
     * A new volume reaches only the currently selected track, so the muted track stays at 0.
     */
    override var fileVolume: Int = 50
        set(value) {
            field = value
            KLog.info(TAG, "set fileVolume $value")
            if (isOriginalBackgroundAudio) {
                mTrackOriginal?.setVolume(value)
            } else {
                mTrackAccompany?.setVolume(value)
            }
        }

    /**
     * Role 0 ignores mic requests. Every other role passes them to the audio core.
     */
    override fun enableMic(enable: Boolean) {
        if (whoAmI == 0) {
            KLog.warn(TAG, "enableMic $enable, but return because whoAmI is $whoAmI")
            return
        }
        KLog.info(TAG, "enableMic $enable")
        mAudioCore.isMicEnable = enable
    }

    /**
     * Only role 1 reads a player state. Every other role returns the sync executor's broadcaster
     * flag instead.
     */
    override val isPlaying: Boolean
        get() = if (whoAmI == 1) {
            mTrackAccompany?.isPlaying ?: false
        } else {
            mSync.isSignalBroadcaster
        }

    /**
     * Only the token's size is logged, never its bytes.
     */
    override fun renewToken(token: ByteArray) {
        KLog.info(TAG, "renewToken() token=<${token.size} bytes>")
        mAudioCore.renewToken(token)
    }

    /**
     * URLs are stored for every role, but file players are prepared only for role 1. The video is
     * prepared every time, and this is a no-op until a view exists.
     */
    override fun prepare(
        videoUrl: String,
        audioTrackAccompanyUrl: String,
        audioTrackOriginalUrl: String
    ) {
        KLog.info(
            TAG,
            "prepare() videoUrl=$videoUrl audioTrackAccompanyUrl=$audioTrackAccompanyUrl audioTrackOriginalUrl=$audioTrackOriginalUrl"
        )
        mVideoUrl = videoUrl
        mAudioTrackAccompanyUrl = audioTrackAccompanyUrl
        mAudioTrackOriginalUrl = audioTrackOriginalUrl
        if (whoAmI == 1) {
            prepareAudio()
        }
        prepareVideo()
    }

    /**
     * Callbacks on both tracks feed mSync.setPlaying, so a start, pause or resume of either track
     * changes the sync playing state. A finish leaves it unchanged.
     */
    private fun prepareAudio() {
        if (mTrackAccompany == null) {
            mTrackAccompany =
                mAudioCore.createFilePlayer(object : FilePlayerCallback {
                    override fun onPlayStart(id: Int) {
                        KLog.info(TAG, "onAccompanyPlayingState onPlayStart() id=$id ${Thread.currentThread().name}")
                        mSync.setPlaying(true)
                    }

                    override fun onPlayFinish(id: Int) {
                        super.onPlayFinish(id)
                        KLog.info(TAG, "onAccompanyPlayingState onPlayFinish() id=$id ${Thread.currentThread().name}")
                    }

                    override fun onPlayPause(id: Int) {
                        super.onPlayPause(id)
                        KLog.info(TAG, "onAccompanyPlayingState onPlayPause() id=$id ${Thread.currentThread().name}")
                        mSync.setPlaying(false)
                    }

                    override fun onPlayResume(id: Int) {
                        super.onPlayResume(id)
                        KLog.info(TAG, "onAccompanyPlayingState onPlayResume() id=$id ${Thread.currentThread().name}")
                        mSync.setPlaying(true)
                    }
                })
        }
        if (mTrackOriginal == null) {
            mTrackOriginal = mAudioCore.createFilePlayer(object : FilePlayerCallback {
                override fun onPlayStart(id: Int) {
                    mSync.setPlaying(true)
                }

                override fun onPlayFinish(id: Int) {
                    super.onPlayFinish(id)
                }

                override fun onPlayPause(id: Int) {
                    super.onPlayPause(id)
                    mSync.setPlaying(false)
                }

                override fun onPlayResume(id: Int) {
                    super.onPlayResume(id)
                    mSync.setPlaying(true)
                }
            })
        }
        // After release the URLs are null, so these skip and the players keep their previous
        // sources.
        mAudioTrackAccompanyUrl?.apply { mTrackAccompany?.setSource(this) }
        mAudioTrackOriginalUrl?.apply { mTrackOriginal?.setSource(this) }

        // 按当前原唱开关重新设置两个音轨的音量
        isOriginalBackgroundAudio = isOriginalBackgroundAudio
    }

    private fun prepareVideo() {
        // This is a no-op until a video core exists. addVideoView calls it again, so prepare
        // may come before or after the view is supplied.
        mVideoUrl?.apply {
            // The play-then-pause pair leaves the video loaded but paused. Callers such as
            // addVideoView then decide whether to play it.
            mVideoCore?.setSource(this)
            mVideoCore?.play()
            mVideoCore?.pause()
        }
    }

    /**
     * Any existing core is released first, so at most one view is bound at a time.
     */
    override fun addVideoView(videoView: TextureView) {
        KLog.info(TAG, "addVideoView()")
        if (mVideoCore != null) {
            KLog.info(TAG, "addVideoView() mVideoCore exist. Remove now.")
            releaseVideoCore()
        }
        mVideoCore = PlayerCoreImpl(videoView.context, videoView, object : PlayerCore.PlayerCoreListener {
            override fun onPlayingStateChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    // The wall-clock start time is stamped only on a transition to playing.
                    mSync.mPlayStartTime = System.currentTimeMillis()
                    mSync.setPlaying(true)
                } else {
                    mSync.setPlaying(false)
                }
            }

            override fun onVideoSizeChanged(width: Int, height: Int) {
                KLog.info(TAG, "onVideoSizeChanged() videoViewId=${mVideoCore?.getVideoViewId()} width=$width height=$height")
                runOnMainThread { mVideoPlayerListeners.forEach { it.onVideoSizeChanged(width, height) } }
            }
        })
        prepareVideo()

        // Catches a late video up to the accompaniment. A track playing at 30000 makes the video
        // play, then seek to 30000. A paused track only seeks, and the video stays paused from
        // prepareVideo.
        mTrackAccompany?.let {
            if (it.isPlaying) {
                mVideoCore?.play()
            }
            mVideoCore?.seekTo(it.position,true)
        }

        KLog.info(TAG, "addVideoView() succeeded mVideoCore.videoViewId=${mVideoCore?.getVideoViewId()}")
    }

    /**
     * The core is released only when its view id equals this view's identity hash. Any other view
     * is ignored.
     */
    override fun removeVideoView(videoView: TextureView) {
        val removeId = System.identityHashCode(videoView)
        KLog.info(TAG, "removeVideoView() removeId=$removeId")
        if (mVideoCore?.getVideoViewId() == removeId) {
            releaseVideoCore()
        }
    }

    private fun releaseVideoCore() {
        // Clearing the field inside apply means later calls see null and skip.
        mVideoCore?.apply {
            release()
            mVideoCore = null
            KLog.info(TAG, "removeVideoView() succeeded")
        }
    }

    override fun enterRoom(channelName: String, userUid: Long, token: ByteArray) {
        KLog.info(TAG, "enterRoom() token=<${token.size} bytes> channelName=$channelName userUid=$userUid")
        // Joining the channel does not set a role. whoAmI must be set separately.
        mAudioCore.joinChannel(channelName, userUid, token)
    }

    /**
     * Resets go through the setters, in order. whoAmI = 0 mutes and stops the tracks.
     * isOriginalBackgroundAudio = false reapplies volumes with the old fileVolume, and fileVolume
     * = 50 then sets the accompaniment to 50. The players are kept, and the video is only stopped,
     * not released.
     */
    override fun release() {
        KLog.info(TAG, "release()")
        mVideoUrl = null
        mAudioTrackAccompanyUrl = null
        mAudioTrackOriginalUrl = null
        whoAmI = 0
        isOriginalBackgroundAudio = false
        currentLeadSingerUid = 0
        fileVolume = 50
        mVideoCore?.stop()
        mAudioCore.leaveChannel()
    }

    /**
     * Only role 1 starts playback. Other roles get no effect and no onPlaying callback.
     */
    override fun play() {
        KLog.info(TAG, "play()")
        if (whoAmI == 1) {
            mTrackAccompany?.play()
            mTrackOriginal?.play()
            mVideoCore?.play()
            runOnMainThread { mVideoPlayerListeners.forEach { it.onPlaying() } }
        }
    }

    /**
     * Pause applies in any role, and onPause is posted even when no player exists.
     */
    override fun pause() {
        KLog.info(TAG, "pause()")
        mTrackAccompany?.pause()
        mTrackOriginal?.pause()
        mVideoCore?.pause()
        runOnMainThread { mVideoPlayerListeners.forEach { it.onPause() } }
    }

    override fun mute(isMuted: Boolean, vararg ids: Long) {
        KLog.info(TAG, "mute() isMuted=$isMuted ids=${Arrays.toString(ids)}")
        // The vararg arrives as a LongArray and is passed through unchanged.
        mAudioCore.mute(isMuted, ids)
    }

    /**
     * Adding the same listener twice keeps a single entry.
     */
    override fun addLiveCoreListener(listener: LiveCore.LiveCoreListener) {
        if (!mLiveListeners.contains(listener)) {
            mLiveListeners.add(listener)
        }
        KLog.info(TAG, "addLiveCoreListener() Listener=$listener")
    }

    override fun removeLiveCoreListener(listener: LiveCore.LiveCoreListener) {
        if (mLiveListeners.contains(listener)) {
            mLiveListeners.remove(listener)
        }
        KLog.info(TAG, "removeLiveCoreListener() Listener=$listener")
    }

    override fun addPlayerListener(listener: LiveCore.VideoPlayerListener) {
        if (!mVideoPlayerListeners.contains(listener)) {
            mVideoPlayerListeners.add(listener)
        }
        KLog.info(TAG, "addPlayerListener() Listener=$listener")
    }

    /**
     * Removing an unregistered listener only logs.
     */
    override fun removePlayerListener(listener: LiveCore.VideoPlayerListener) {
        if (mVideoPlayerListeners.contains(listener)) {
            mVideoPlayerListeners.remove(listener)
        }
        KLog.info(TAG, "removePlayerListener() Listener=$listener")
    }

    private fun runOnMainThread(block: () -> Unit) {
        // Always posts, even when already on the main thread, so the block runs on a later loop
        // pass.
        mainThread.post(block)
    }

}
