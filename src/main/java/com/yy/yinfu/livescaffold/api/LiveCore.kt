/*
 * The contract the room and the sample screen drive: room control (enterRoom, renewToken, mute,
 * release), playback (prepare, play, pause, video views), and listeners added and removed in
 * pairs.
 */
package com.yy.yinfu.livescaffold.api

import android.view.TextureView

/**
 * The KTV core: an RTC channel (roles in [whoAmI]: 0 listener, 1 lead singer, 2 on mic), the lead singer's two
 * song tracks, the MV video, and the lead singer's progress, which the other members follow.
 */
interface LiveCore {
    val isChannelJoined: Boolean
    val isPlaying: Boolean
    var whoAmI: Int
    var currentLeadSingerUid: Long
    var isOriginalBackgroundAudio: Boolean
    var micVolume: Int
    var fileVolume: Int

    fun enableMic(enable: Boolean)
    fun renewToken(token: ByteArray)
    /**
     * The sample screen passes the same file for both audio tracks.
     */
    fun prepare(videoUrl: String, audioTrackAccompanyUrl: String, audioTrackOriginalUrl: String)
    fun addVideoView(videoView: TextureView)
    fun removeVideoView(videoView: TextureView)
    /**
     * The token may be left out, and renewToken supplies a new one later.
     */
    fun enterRoom(channelName: String, userUid: Long, token: ByteArray = ByteArray(0))
    fun release()
    fun play()
    fun pause()
    /**
     * Takes ids as varargs, while AudioCore.mute takes them as a LongArray.
     */
    fun mute(isMuted: Boolean, vararg ids: Long)
    fun addLiveCoreListener(listener: LiveCoreListener)
    fun removeLiveCoreListener(listener: LiveCoreListener)
    fun addPlayerListener(listener: VideoPlayerListener)
    fun removePlayerListener(listener: VideoPlayerListener)

    /** Called on the main thread. */
    interface LiveCoreListener {
        // The defaults do nothing, so implementers override only the events they need.
        fun onAudioVolumeIndication(speakers: List<VolumeInfo>, totalVolume: Int) {}

        /** The song's progress, the lead singer's own or as its sync data tells it. */
        fun onPlayProgress(position: Long, duration: Long) {}
    }

    /** Called on the main thread. */
    interface VideoPlayerListener {
        fun onPlaying() {}
        fun onPause() {}
        fun onBuffering() {}
        fun onPlayError() {}
        fun onVideoSizeChanged(width: Int, height: Int) {}
    }

    data class VolumeInfo(val uid: String?, val volume: Int, val pts: Long)
}
