/*
 * Playback control and state for the MV video. release ends the player, seekTo defaults to an
 * inexact seek, and listeners hear about play-state and size changes.
 */
package com.yy.yinfu.livescaffold.vod

/**
 * The MV video player, on a TextureView.
 */
interface PlayerCore {
    val currentPosition: Long
    val duration: Long
    val isPlaying: Boolean

    fun setSource(source: String)
    fun play()
    fun pause()
    fun stop()
    fun release()
    fun seekTo(position: Long, accurate: Boolean = false)

    /** The identity hash of the view it plays on. */
    fun getVideoViewId(): Int

    interface PlayerCoreListener {
        fun onPlayingStateChanged(isPlaying: Boolean)
        fun onVideoSizeChanged(width: Int, height: Int)
    }
}
