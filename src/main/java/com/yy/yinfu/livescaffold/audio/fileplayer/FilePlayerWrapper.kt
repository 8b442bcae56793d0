/*
 * Wraps a YYLiveAudioFilePlayer behind the FilePlayer interface and forwards its volume and
 * play-end notifications to the given callback. Control calls (setSource, play, pause, stop and
 * volume) are posted to the main thread. The local isPlaying flag changes at once on the calling
 * thread, so isPlaying() can report a state the player has not reached yet.
 */
package com.yy.yinfu.livescaffold.audio.fileplayer

import android.os.Handler
import android.os.Looper

import com.yy.yylivesdk4cloud.YYLiveAudioFilePlayer

import tv.athena.klog.api.KLog

class FilePlayerWrapper(
        private val mPlayer: YYLiveAudioFilePlayer,
        private val mCallback: FilePlayer.FilePlayerCallback) : FilePlayer {

    private var isPlaying = false

    companion object {
        private const val TAG = "FilePlayerWrapper"
    }

    init {
        KLog.info(TAG, "init")
        mPlayer.enableVolumeIndication(true, 500)
        mPlayer.setPlayerNotify(object : YYLiveAudioFilePlayer.IYYLiveAudioFilePlayerCallback {
            override fun onAudioFileVolume(uid: Long, volume: Long, vad: Long) {
                mCallback.onVolume(uid, volume, vad)
            }

            override fun onAudioFilePlayEnd() {
                KLog.info(TAG, "onAudioFilePlayEnd()")
                isPlaying = false
                // Identifies the finished player to the callback by the wrapped player's identity
                // hash code.
                mCallback.onPlayFinish(System.identityHashCode(mPlayer))
            }
        })
    }

    /**
     * Kotlin initialises this after the init block above, so the init block must not call setters
     * or methods that post through this handler.
     */
    private val mMainThreadHandler = Handler(Looper.getMainLooper())

    /**
     * The default 50 is only stored here; the player gets a volume only once this property is
     * assigned.
     */
    var fileVolume: Int = 50
        set(value) {
            field = value;
            mMainThreadHandler.post {
                mPlayer.setPlayVolume(value)
            }
        }

    override fun setVolume(volume: Int) {
        fileVolume = volume
    }

    override fun setSource(path: String) {
        mMainThreadHandler.post {
            val status = mPlayer.open(path)
            KLog.info(TAG, "open() status=$status")
        }
    }

    override fun play() {
        isPlaying = true
        mMainThreadHandler.post {
            mPlayer.play()
            KLog.info(TAG, "play()")
        }
    }

    override fun pause() {
        isPlaying = false
        mMainThreadHandler.post {
            mPlayer.pause()
            KLog.info(TAG, "pause()")
        }
    }

    override fun stop() {
        isPlaying = false
        mMainThreadHandler.post {
            mPlayer.close()
            KLog.info(TAG, "stop()")
        }
    }

    override fun isPlaying() = isPlaying

    /**
     * Position and duration are read directly on the calling thread, not posted to the main thread
     * like the control calls.
     */
    override fun getPosition(): Long {
        return mPlayer.currentPlayTimeMS.toLong()
    }

    override fun getDuration(): Long {
        return mPlayer.totalPlayTimeMS.toLong()
    }

}
