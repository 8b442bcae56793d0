// Stand-in for the video player under PlayerCore (a device: decoder and renderer, not rebuilt). It shows no
// picture and reports no video size: it plays its source's play time by its clock (standin.MediaFile; 0 for a
// source that is no local file).
package com.yy.yinfu.livescaffold.vod

import android.content.Context
import android.os.SystemClock
import android.view.TextureView
import standin.MediaFile

class PlayerCoreImpl(context: Context, private val videoView: TextureView, private val listener: PlayerCore.PlayerCoreListener) : PlayerCore {
    private var length = 0L
    private var played = 0L
    /** When play last started, -1 while not playing. */
    private var startedAt = -1L

    override val duration get() = length
    override val currentPosition get() = if (startedAt < 0) played else minOf(length, played + SystemClock.elapsedRealtime() - startedAt)
    override val isPlaying get() = startedAt >= 0 && currentPosition < length

    override fun setSource(source: String) {
        stop()
        length = MediaFile.lengthMs(source)
    }

    override fun play() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime()
            listener.onPlayingStateChanged(true)
        }
    }

    override fun pause() {
        if (startedAt >= 0) {
            played = currentPosition
            startedAt = -1
            listener.onPlayingStateChanged(false)
        }
    }

    override fun stop() {
        pause()
        played = 0
    }

    override fun release() = stop()

    override fun seekTo(position: Long, accurate: Boolean) {
        played = position.coerceIn(0, length)
        if (startedAt >= 0) {
            startedAt = SystemClock.elapsedRealtime()
        }
    }

    override fun getVideoViewId() = System.identityHashCode(videoView)
}
