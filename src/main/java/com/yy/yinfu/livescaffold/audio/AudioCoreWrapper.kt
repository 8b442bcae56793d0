/*
 * Wraps one RTC engine behind AudioCore as a process-wide singleton. prepare builds and configures
 * the engine on a dedicated HandlerThread's looper and turns on SDK logging. release destroys the
 * engine and resets the mic, capture and publish settings. Every call into the engine uses a safe
 * call, so anything done before prepare or after release is silently skipped. Engine callbacks
 * arrive at the nested EventForwarder, which logs them and passes each one on to every handler
 * added through registerRtcEventHandler.
 */
package com.yy.yinfu.livescaffold.audio

import android.app.Application
import android.os.HandlerThread
import com.yy.yinfu.livescaffold.audio.fileplayer.FilePlayer
import com.yy.yinfu.livescaffold.audio.fileplayer.FilePlayerWrapper
import com.yy.yylivesdk4cloud.YYLiveAPI
import com.yy.yylivesdk4cloud.YYLiveAudioFilePlayer
import com.yy.yylivesdk4cloud.YYLiveRtcEngine
import com.yy.yylivesdk4cloud.YYLiveRtcEventHandler
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList

internal object AudioCoreWrapper : AudioCore {

    /**
     * Runs once, when the object is first accessed.
     */
    init {
        KLog.d("AudioCoreWrapper", "init")
    }

    /**
     * Started right away because HandlerThread.getLooper returns null until the thread is alive,
     * and makeInstanceEngine hands this looper to the engine factory.
     */
    private val thread = HandlerThread("AudioCoreWrapperThread").apply {
        start()
    }

    /**
     * Set by prepare before the engine is built, because makeInstanceEngine reads it, and cleared
     * by release.
     */
    private var appContext: Application? = null

    /**
     * Null before prepare and after release, and every use goes through a safe call, so calls made
     * while it is null do nothing.
     */
    private var engine: YYLiveRtcEngine? = null

    /**
     * Becomes true only when joinChannel gets a result of 0, and becomes false when leaveChannel
     * is called.
     */
    private var channelJoined: Boolean = false

    override val isChannelJoined: Boolean
        get() = channelJoined

    /**
     * The value is stored even when there is no engine, and prepare passes it to setMicVolume. For
     * example, setting 80 before prepare logs result=-1, and the new engine then starts at 80.
     */
    override var micVolume: Int = 100
        set(value) {
            field = value
            val res = (engine?.setMicVolume(value) ?: -1)
            KLog.d("AudioCoreWrapper", "set micVolume $value result=$res")
        }

    private var audioEnable: Boolean = false

    /**
     * prepare always calls publishByMode(1), so a true set here before prepare is stored but not
     * applied to the new engine.
     */
    override var isMicEnable: Boolean = false
        set(value) {
            field = value
            // publish mode: 2 while the mic is on, 1 while it is off
            engine?.publishByMode(if (value) 2 else 1)
            KLog.d("AudioCoreWrapper", "set isMicEnable $value")
        }

    private var inEarMonitorEnable: Boolean = false

    /**
     * Copy-on-write, so EventForwarder can iterate over a snapshot while handlers are being added.
     */
    private val rtcEventHandlers: CopyOnWriteArrayList<YYLiveRtcEventHandler> = CopyOnWriteArrayList()

    /**
     * Maps each FilePlayerWrapper that createFilePlayer hands out to the SDK player it wraps.
     */
    private val filePlayers: HashMap<FilePlayer, YYLiveAudioFilePlayer> = hashMapOf()

    /**
     * Each call creates a new EventForwarder, but every forwarder reads the same shared
     * rtcEventHandlers list.
     */
    private fun makeInstanceEngine(): YYLiveRtcEngine {
        return YYLiveRtcEngine.createWithLoop(
                appContext,
                "YOUR_APP_ID",
                0L,
                EventForwarder(),
                thread.looper)
    }

    /**
     * Does nothing if no engine exists.
     */
    override fun renewToken(token: ByteArray) {
        KLog.d("AudioCoreWrapper", "renewToken() tokenSize=${token.size}")
        engine?.renewToken(token)
    }

    /**
     * Calling prepare again without release first only logs an error and keeps the existing
     * engine.
     */
    override fun prepare(context: Application) {
        if (engine != null) {
            KLog.e("AudioCoreWrapper", "create() Failed, engine release not yet. Are you forget to call method:release before?")
            return
        }
        appContext = context
        // The engine starts with capture disabled and publish mode 1, the same states the
        // isAudioEnable=false and isMicEnable=false setters produce.
        val newEngine = makeInstanceEngine().apply {
            setArea(0)
            setChannelProfile(0)
            setAudioProfile(3, 2, 1)
            enableAudioVolumeIndication(1000, 5, 0x10, 0)
            enableCaptureVolumeIndication(100, 5, 0x10, 0)
            enableAudioDataIndication(true)
            setMicVolume(micVolume)
            publishByMode(1)
            disableAudio()
        }
        engine = newEngine

        // getExternalFilesDir can return null, and then enableLog gets a null path. For example, a
        // files dir of /a/files gives /a/files/logs/.
        val logFile = AppContext.get().getExternalFilesDir(null)
        var logFilePath: String? = null
        if (logFile != null) {
            logFilePath = logFile.absolutePath + "/logs/"
        }
        YYLiveAPI.enableLog(true, 0, logFilePath, null)
        KLog.d("AudioCoreWrapper", "init log=$logFilePath")
        KLog.d("AudioCoreWrapper", "create() Engine created. RTC version=${YYLiveRtcEngine.getSdkVersion()}")
    }

    /**
     * The engine is nulled before the setters below run, so they only reset the stored fields and
     * log result=-1. Registered handlers, filePlayers and channelJoined are left as they are.
     */
    override fun release() {
        KLog.d("AudioCoreWrapper", "release()")
        YYLiveRtcEngine.destroy()
        engine = null
        appContext = null
        micVolume = 100
        isAudioEnable = false
        isMicEnable = false
    }

    /**
     * 采集启动开关
     * @see [audioEnable]
     */
    override var isAudioEnable: Boolean
        get() = audioEnable
        set(value) {
            // The flag is stored first, so it changes even when there is no engine, in which case
            // the result is -1.
            audioEnable = value
            val res = if (value) {
                engine?.enableAudio() ?: -1
            } else {
                engine?.disableAudio() ?: -1
            }
            KLog.d("AudioCoreWrapper", "set isAudioEnable $value result=$res")
        }

    /**
     * 本地声音采集回调开关
     * @see [inEarMonitorEnable]
     * @see [YYLiveRtcEngine.setEnableInEarMonitor]
     */
    override var isInEarMonitorEnable: Boolean
        get() = inEarMonitorEnable
        set(value) {
            inEarMonitorEnable = value
            engine?.setEnableInEarMonitor(value)
            KLog.d("AudioCoreWrapper", "set isInEarMonitorEnable $value")
        }

    /**
     * 创建一个播放器
     * @see [FilePlayerWrapper]
     * @see [filePlayers]
     * @see [YYLiveRtcEngine.createAudioFilePlayer]
     */
    override fun createFilePlayer(callback: FilePlayer.FilePlayerCallback): FilePlayer? {
        // Returns null when there is no engine. Otherwise the SDK player is wrapped with the
        // callback and recorded in filePlayers.
        val player: FilePlayer? = engine?.run {
            val audioFilePlayer = createAudioFilePlayer()
            return@run FilePlayerWrapper(audioFilePlayer, callback).apply {
                filePlayers[this] = audioFilePlayer
            }
        }
        KLog.d("AudioCoreWrapper", "createFilePlayer() object=$player")
        return player
    }

    /**
     * Duplicates are ignored, so each handler receives each event once.
     */
    override fun registerRtcEventHandler(handler: YYLiveRtcEventHandler) {
        if (!rtcEventHandlers.contains(handler)) {
            rtcEventHandlers.add(handler)
        }
    }

    /**
     * The uid is sent as a decimal string, so 42 becomes "42". Any result other than 0, or null
     * when there is no engine, leaves channelJoined unchanged.
     */
    override fun joinChannel(channelName: String, uid: Long, token: ByteArray) {
        val res = engine?.joinChannel(
                token,
                channelName,
                "",
                uid.toString(),
                false
        )
        KLog.d("AudioCoreWrapper", "joinChannel() tokenSize=${token.size} channelName=$channelName uid=$uid result=$res")
        if (res == 0) {
            channelJoined = true
        }
    }

    /**
     * The flag is cleared before calling the engine, so it is cleared even when there is no
     * engine.
     */
    override fun leaveChannel() {
        KLog.d("AudioCoreWrapper", "leaveChannel()")
        channelJoined = false
        engine?.leaveChannel()
    }

    /**
     * An empty array mutes or unmutes all remote streams. Otherwise each id is passed as a decimal
     * string, so [7, 9] affects "7" and "9".
     */
    override fun mute(isMuted: Boolean, ids: LongArray) {
        KLog.d("AudioCoreWrapper", "mute() isMuted=$isMuted ids=${Arrays.toString(ids)}")
        if (ids.isEmpty()) {
            engine?.muteAllRemoteAudioStreams(isMuted)
        } else {
            ids.forEach {
                engine?.muteRemoteAudioStream(it.toString(), isMuted)
            }
        }
    }

    /**
     * Logs the whole payload as signed byte values, each followed by a comma, before sending. For
     * example, bytes 1 and -2 log as "1,-2,".
     */
    override fun sendMsgData(data: ByteArray) {
        KLog.d("AudioCoreWrapper", "sendMsgData() ${StringBuilder().apply {
            data.forEach {
                append(it).append(",")
            }
        }}")
        engine?.sendUserAppMsgData(data)
    }

    /**
     * Each callback logs its arguments and then calls the same method on every registered handler,
     * in the order they were added. onAudioPlayData forwards without logging.
     */
    internal class EventForwarder : YYLiveRtcEventHandler {
        override fun onCaptureVolumeIndication(totalVolume: Int, cpt: Int, micVolume: Int) {
            KLog.d("AudioCoreWrapper", "onCaptureVolumeIndication() $totalVolume | $cpt | $micVolume")
            rtcEventHandlers.forEach {
                it.onCaptureVolumeIndication(totalVolume, cpt, micVolume)
            }
        }

        override fun onAudioRenderPcmData(data: ByteArray?, dataSize: Int, duration: Long, sampleRate: Int, channel: Int) {
            // Interpolating the array prints its object identity, not its contents.
            KLog.d("AudioCoreWrapper", "onAudioRenderPcmData() $data | $dataSize | $duration | $sampleRate | $channel")
            rtcEventHandlers.forEach {
                it.onAudioRenderPcmData(data, dataSize, duration, sampleRate, channel)
            }
        }

        override fun onAudioCapturePcmData(data: ByteArray?, dataSize: Int, sampleRate: Int, channel: Int) {
            KLog.d("AudioCoreWrapper", "onAudioCapturePcmData() $data | $dataSize | $sampleRate | $channel")
            rtcEventHandlers.forEach {
                it.onAudioCapturePcmData(data, dataSize, sampleRate, channel)
            }
        }

        override fun onSendAppMsgDataFailedStatus(status: Int) {
            KLog.d("AudioCoreWrapper", "onSendAppMsgDataFailedStatus() $status")
            rtcEventHandlers.forEach {
                it.onSendAppMsgDataFailedStatus(status)
            }
        }

        /**
         * Null data logs as an empty byte list, but is still forwarded as null.
         */
        override fun onRecvUserAppMsgData(data: ByteArray?, uid: String?) {
            KLog.d("AudioCoreWrapper", "onRecvUserAppMsgData() ${StringBuilder().apply {
                data?.forEach {
                    append(it).append(",")
                }
            }} | $uid")
            rtcEventHandlers.forEach {
                it.onRecvUserAppMsgData(data, uid)
            }
        }

        override fun onAudioPlaySpectrumData(data: ByteArray?) {
            KLog.d("AudioCoreWrapper", "onAudioPlaySpectrumData() $data")
            rtcEventHandlers.forEach {
                it.onAudioPlaySpectrumData(data)
            }
        }

        override fun onAudioPlayData(data: ByteArray?, cpt: Long, pts: Long, uid: String?, duration: Long) {
            rtcEventHandlers.forEach {
                it.onAudioPlayData(data, cpt, pts, uid, duration)
            }
        }

        override fun onSdkAuthResult(result: Int) {
            KLog.d("AudioCoreWrapper", "onSdkAuthResult() $result")
            rtcEventHandlers.forEach {
                it.onSdkAuthResult(result)
            }
        }

        /**
         * Each speaker is logged as [uid,pts,volume], so two speakers appear as "[a,1,30][b,2,0]"
         * followed by the total volume.
         */
        override fun onAudioVolumeIndication(speakers: Array<out YYLiveRtcEventHandler.AudioVolumeInfo>?, totalVolume: Int) {
            KLog.d("AudioCoreWrapper", "onAudioVolumeIndication() ${StringBuilder().apply {
                speakers?.forEach {
                    append("[")
                            .append(it.uid)
                            .append(",")
                            .append(it.pts)
                            .append(",")
                            .append(it.volume)
                            .append("]")
                }
            }} | $totalVolume")
            rtcEventHandlers.forEach {
                it.onAudioVolumeIndication(speakers, totalVolume)
            }
        }

        override fun onConnectionLost() {
            KLog.warn("AudioCoreWrapper", "onConnectionLost()")
            rtcEventHandlers.forEach {
                it.onConnectionLost()
            }
        }

        override fun onAudioRouteChanged(routing: Int) {
            KLog.d("AudioCoreWrapper", "onAudioRouteChanged() $routing")
            rtcEventHandlers.forEach {
                it.onAudioRouteChanged(routing)
            }
        }

        override fun onAudioQuality(uid: String?, quality: Int, delay: Short, lost: Short) {
            // delay and lost are Short values and are widened to Int only for the log line.
            KLog.d("AudioCoreWrapper", "onAudioQuality() $uid | $quality | ${delay.toInt()} | ${lost.toInt()}")
            rtcEventHandlers.forEach {
                it.onAudioQuality(uid, quality, delay, lost)
            }
        }

        override fun onJoinChannelSuccess(channel: String?, uid: String?, elapsed: Int) {
            KLog.d("AudioCoreWrapper", "onJoinChannelSuccess() $channel | $uid | $elapsed")
            rtcEventHandlers.forEach {
                it.onJoinChannelSuccess(channel, uid, elapsed)
            }
        }

        /**
         * A null status logs as "null" and is forwarded unchanged.
         */
        override fun onLeaveChannel(status: YYLiveRtcEventHandler.RtcStats?) {
            KLog.d("AudioCoreWrapper", "onLeaveChannel() ${status?.temp}")
            rtcEventHandlers.forEach {
                it.onLeaveChannel(status)
            }
        }

        override fun onBizAuthResult(bPublish: Boolean, result: Int) {
            KLog.d("AudioCoreWrapper", "onBizAuthResult() $bPublish | $result")
            rtcEventHandlers.forEach {
                it.onBizAuthResult(bPublish, result)
            }
        }

        /**
         * Errors are logged at error level before being forwarded.
         */
        override fun onError(error: Int) {
            KLog.e("AudioCoreWrapper", "onError() $error")
            rtcEventHandlers.forEach {
                it.onError(error)
            }
        }

        override fun onConnectionInterrupted() {
            KLog.d("AudioCoreWrapper", "onConnectionInterrupted()")
            rtcEventHandlers.forEach {
                it.onConnectionInterrupted()
            }
        }
    }
}
