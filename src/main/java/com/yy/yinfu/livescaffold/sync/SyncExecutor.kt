/*
 * Keeps a listener's media playback aligned with the lead singer's. On the broadcaster side,
 * captureAudioCpt records a capture timestamp with the matching media progress. A dedicated looper
 * thread then sends that pair each second and applies it locally. On a listener, receiveSyncData
 * queues packets that pass SyncDataFilter. After that, playAudioCpt hands the cpt of each played
 * frame from the lead singer to executeSync, which picks the matching queued packet and seeks
 * through SyncInterface.sync.
 */
package com.yy.yinfu.livescaffold.sync

import android.os.Handler
import android.os.Looper
import android.os.Message
import tv.athena.klog.api.KLog

class SyncExecutor constructor(private val mOperatorInterface: SyncInterface) {

    lateinit var mHandler: Handler
    var isPlaying = false
        private set
    var mPlayStartTime = 0L
    fun setPlaying(playing: Boolean) {
        isPlaying = playing
    }
    var isSignalBroadcaster = false
        set(value) {
            field = value
            // Stepping down zeroes the stored capture point, so a later broadcast starts without
            // an old cpt.
            if (!value) {
                mLastCaptureAudioCpt = 0
                mLastCaptureAudioCptAsMediaProgress = 0
            }
        }
    private var mLastCaptureAudioCpt = 0L
    private var mLastCaptureAudioCptAsMediaProgress = 0L
    var currentLeadSingerUid: Long = 0
        set(value) {
            // Queued packets carry the previous lead singer's cpt values, so they are discarded
            // when the lead singer changes.
            if (field != value) {
                mSyncDataQueue.clear()
            }
            field = value
        }
    private val mSyncDataQueue : ArrayList<SyncData>
    private val mSyncDataFilter = SyncDataFilter()

    init {
        val sendThread = Thread(Runnable {
            Looper.prepare()
            // mHandler is assigned only on the new thread after Looper.prepare.
            mHandler = object : Handler(Looper.myLooper()!!) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    if (msg?.what == HANDLER_SEND_SIGNAL && isSignalBroadcaster) {
                        sendSyncData()
                    }
                    // The message re-posts itself every time, so the loop ticks every 1000 ms and
                    // only skips sending while this side is not the broadcaster.
                    sendMessageDelayed(mHandler.obtainMessage(HANDLER_SEND_SIGNAL), HANDLER_SEND_SIGNAL_INTERVAL)
                }

                private fun sendSyncData() {
                    KLog.info(TAG, "sendSyncData()")
                    // While playing, it uses the progress sampled at the last captured cpt, so the
                    // cpt and progress in the packet describe the same moment. When paused, it
                    // uses the current progress.
                    val mediaProgress = if (mOperatorInterface.isPlaying()) mLastCaptureAudioCptAsMediaProgress else mOperatorInterface.getMediaProgress()
                    mOperatorInterface.send(
                        SyncData.buildBytes(
                            mOperatorInterface.isPlaying(),
                            mLastCaptureAudioCpt,
                            mediaProgress,
                            mOperatorInterface.getMediaLength()
                        )
                    )
                    // The lead singer's own screen follows what it sends.
                    mOperatorInterface.sync(mediaProgress, mOperatorInterface.getMediaLength(), mOperatorInterface.isPlaying())
                }
            }
            mHandler.sendMessage(mHandler.obtainMessage(HANDLER_SEND_SIGNAL))
            Looper.loop()
        })
        sendThread.name = "SyncExecutorThread"
        sendThread.start()
        mSyncDataQueue = ArrayList()
    }

    fun receiveSyncData(bytes: ByteArray, uid: String) {
        if (bytes.size < 50) {
            KLog.warn(TAG, "receiveSyncData() bytes is too short.")
            return
        }
        val syncData = SyncData(bytes)
        KLog.info(TAG, "receiveSyncData() uid=$uid $syncData")
        if (mSyncDataFilter.filter(isSignalBroadcaster, syncData, uid, currentLeadSingerUid.toString()) != 0) {
            return
        }
        mSyncDataQueue.add(syncData)
    }

    fun captureAudioCpt(cpt: Long) {
        if (!isSignalBroadcaster) {
            return
        }
        mLastCaptureAudioCpt = cpt
        // Stores progress sampled together with this cpt; sendSyncData reads both fields as a
        // pair.
        mLastCaptureAudioCptAsMediaProgress = mOperatorInterface.getMediaProgress()
    }

    fun playAudioCpt(cpt: Long, uid: String) {
        if (isSignalBroadcaster) {
            return
        }
        // Only frames whose uid matches the current lead singer drive sync; a blank uid is
        // ignored.
        if (uid.isNotBlank() && uid == currentLeadSingerUid.toString()) {
            executeSync(cpt)
        } else {
            return
        }
    }


    private fun executeSync(cpt: Long) {
        if (mSyncDataQueue.isNotEmpty()) {
            // Drop entries already superseded by a later entry whose cpt has been reached
            val list = ArrayList<SyncData>()
            mSyncDataQueue.forEachIndexed { index, syncData ->
                if (index != mSyncDataQueue.size - 1 && cpt >= mSyncDataQueue[index + 1].cpt) {
                } else {
                    list.add(syncData)
                }
            }
            mSyncDataQueue.clear()
            mSyncDataQueue.addAll(list)
            // Only the head is applied, and only after playback has passed its cpt.
            list.firstOrNull()?.takeIf { cpt > it.cpt }?.let {
                KLog.info(TAG, "executeSync() it.mediaProgress=${it.mediaProgress}, it.cpt=${it.cpt}, cpt=$cpt, it.cpt-cpt=${it.cpt - cpt}")
                // Advances the sender's progress by the time played since the packet's cpt. For
                // example, progress 5000 at cpt 1000 with a played cpt of 1200 gives 5200.
                val mediaProgress = it.mediaProgress - (it.cpt - cpt)
                if (mediaProgress >= 0) {
                    isPlaying = it.isPlaying
                    mOperatorInterface.sync(mediaProgress, it.mediaLength, it.isPlaying)
                }
                // The head is removed even when the computed progress is negative and no sync
                // happened.
                mSyncDataQueue.removeAt(0)
            }
        }
    }

    companion object {
        private const val TAG = "SyncExecutor"
        private const val HANDLER_SEND_SIGNAL = 1
        private const val HANDLER_SEND_SIGNAL_INTERVAL = 1000L
    }

}
