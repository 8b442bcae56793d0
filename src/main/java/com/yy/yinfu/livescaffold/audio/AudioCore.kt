/*
 * The RTC audio engine below LiveCore. It is prepared with the Application before use; then it
 * joins and leaves channels, controls the mic, and runs file players and app messages.
 */
package com.yy.yinfu.livescaffold.audio

import android.app.Application
import com.yy.yinfu.livescaffold.audio.fileplayer.FilePlayer
import com.yy.yylivesdk4cloud.YYLiveRtcEventHandler

/**
 * The RTC audio engine: channel, mic, capture, file players and app messages.
 */
interface AudioCore {
    val isChannelJoined: Boolean
    var micVolume: Int
    var isMicEnable: Boolean
    var isAudioEnable: Boolean
    var isInEarMonitorEnable: Boolean

    fun renewToken(token: ByteArray)
    fun prepare(context: Application)
    fun release()
    /**
     * Returns null when no player can be made.
     */
    fun createFilePlayer(callback: FilePlayer.FilePlayerCallback): FilePlayer?
    fun registerRtcEventHandler(handler: YYLiveRtcEventHandler)
    fun joinChannel(channelName: String, uid: Long, token: ByteArray)
    fun leaveChannel()
    fun mute(isMuted: Boolean, ids: LongArray)
    fun sendMsgData(data: ByteArray)
}
