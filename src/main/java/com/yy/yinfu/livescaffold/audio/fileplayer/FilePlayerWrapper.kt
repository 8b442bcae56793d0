package com.yy.yinfu.livescaffold.audio.fileplayer

import android.os.Handler
import android.os.Looper

import com.yy.yylivesdk4cloud.YYLiveAudioFilePlayer

import tv.athena.klog.api.a_2

class FilePlayerWrapper(
        private val mPlayer: YYLiveAudioFilePlayer,
        private val mCallback: FilePlayer.Callback) : FilePlayer {

    private var isPlaying = false

    companion object {
        private const val TAG = "FilePlayerWrapper"
    }

    init {
        a_2.b(TAG, "init")
        mPlayer.enableVolumeIndication(true, 500)
        mPlayer.setPlayerNotify(object : YYLiveAudioFilePlayer.IYYLiveAudioFilePlayerCallback {
            override fun onAudioFileVolume(uid: Long, volume: Long, vad: Long) {
                mCallback.onVolume(uid, volume, vad)
            }

            override fun onAudioFilePlayEnd() {
                a_2.b(TAG, "onAudioFilePlayEnd()")
                isPlaying = false
                mCallback.onPlayEnd()
            }
        })
    }

    /**
     * Declared after the init block, so it is still null while init runs; init must not post
     * through it.
     */
    private val mMainThreadHandler = Handler(Looper.getMainLooper())

    /**
     * The field changes at once but the player gets the value later on the main thread, so the
     * getter can run ahead of the player.
     */
    override var fileVolume: Int = 50
        set(value) {
            field = value;
            mMainThreadHandler.post {
                mPlayer.setPlayVolume(value)
            }
        }

    override fun open(path: String) {
        mMainThreadHandler.post {
            val f = mPlayer.open(path)
            a_2.b(TAG, "open() status=$f")
        }
    }

    override fun play() {
        // Set before the posted call runs, so isPlaying() can report true before the player has
        // started.
        isPlaying = true
        mMainThreadHandler.post {
            mPlayer.play()
            a_2.b(TAG, "play()")
        }
    }

    override fun pause() {
        isPlaying = false
        mMainThreadHandler.post {
            mPlayer.pause()
            a_2.b(TAG, "pause()")
        }
    }

    override fun stop() {
        isPlaying = false
        mMainThreadHandler.post {
            mPlayer.close()
            a_2.b(TAG, "stop()")
        }
    }

    override fun isPlaying() = isPlaying

    override fun getProgress(): Long {
        return mPlayer.currentPlayTimeMS.toLong()
    }

    override fun getLength(): Long {
        return mPlayer.totalPlayTimeMS.toLong()
    }

}
