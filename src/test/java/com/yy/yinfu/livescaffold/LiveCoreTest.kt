/*
 * Tests the live core's playback and how the lead singer's progress is synced to other members.
 * The sample-screen test and the channel test play generated WAV files through IScaffoldService's
 * core. The channel test also joins a second engine on its own looper and routes that engine's app
 * messages and audio play data into a SyncExecutor; its Follower records each progress it is told
 * to follow. The last three tests feed SyncExecutor hand-built packets directly. By the Follower's
 * record, they check that altered, older, non-lead or self-broadcast packets are dropped.
 */
package com.yy.yinfu.livescaffold

import android.app.Activity
import android.os.HandlerThread
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.yy.yinfu.R
import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.keepSyncLoop
import com.yy.yinfu.StandIns.until
import com.yy.yinfu.livescaffold.api.IScaffoldService
import com.yy.yinfu.livescaffold.sync.SyncData
import com.yy.yinfu.livescaffold.sync.SyncExecutor
import com.yy.yinfu.livescaffold.sync.SyncInterface
import com.yy.yylivesdk4cloud.YYLiveRtcEngine
import com.yy.yylivesdk4cloud.YYLiveRtcEventHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.service.ServiceManager
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections

/** The live core plays the lead singer's song and reports its progress; the other members follow it. */
@RunWith(RobolectricTestRunner::class)
class LiveCoreTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StandIns.server
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val service = ServiceManager.getService(IScaffoldService::class.java)!!

    /** A WAV file of silence, 8000 bytes a second. */
    private fun song(ms: Int): File = File.createTempFile("song", ".wav").apply {
        // Builds a 44-byte little-endian header: the RIFF size is 36 plus the data length, a
        // 16-byte fmt chunk gives mono 8-bit PCM at 8000 Hz with byte rate 8000 and block align 1,
        // and the data chunk follows. For 2000 ms the data is 16000 bytes and the RIFF size is
        // 16036.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + ms * 8)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1)
            .putShort(8).put("data".toByteArray()).putInt(ms * 8)
        // 0x80 is the zero level of unsigned 8-bit PCM, so every sample is silence.
        writeBytes(header.array() + ByteArray(ms * 8) { 0x80.toByte() })
    }

    @Test
    fun sampleScreenPlaysASongThroughTheCoreAndShowsItsProgress() {
        val debugScreen = Robolectric.buildActivity(Activity::class.java).setup().get()
        service.toTest(debugScreen)
        // toTest started the sample screen from debugScreen, and its recorded intent builds
        // VodSampleActivity.
        val sample = Robolectric.buildActivity(VodSampleActivity::class.java, shadowOf(debugScreen).nextStartedActivity).setup().get()
        keepSyncLoop()
        sample.findViewById<EditText>(R.id.vod_source).setText(song(2000).path)
        sample.findViewById<View>(R.id.vod_play).performClick()
        val progress = sample.findViewById<TextView>(R.id.vod_progress)
        // The first word must parse to a value strictly inside the 2000 ms song; a word that is
        // not a number never falls in the range.
        until("progress") { progress.text.split(" ")[0].toLongOrNull() in 1L..1999L && progress.text.endsWith("/ 2000 ms") }
        assertTrue(service.core.isPlaying)
        until("the end") { !service.core.isPlaying }
    }

    /**
     * Records every mediaProgress passed to sync, and reports no playback of its own.
     */
    private class Follower : SyncInterface {
        val followed: MutableList<Long> = Collections.synchronizedList(mutableListOf())
        override fun isPlaying() = false
        override fun getMediaProgress() = 0L
        override fun getMediaLength() = 0L
        override fun send(bytes: ByteArray) {}
        override fun sync(mediaProgress: Long, mediaLength: Long, leadPlays: Boolean) {
            followed += mediaProgress
        }
    }

    @Test
    fun theLeadSingersSyncDataIsFollowedByAnotherMemberOfTheChannel() {
        val core = service.core
        core.enterRoom("room-1", 1001)
        core.whoAmI = 1
        core.currentLeadSingerUid = 1001
        val member = Follower()
        // Follows only uid 1001, the lead singer set on the core.
        val sync = SyncExecutor(member).apply { currentLeadSingerUid = 1001 }
        val looper = HandlerThread("second member").apply { start() }.looper
        // Runs on its own HandlerThread looper as user 1002 in room-1. App messages go to
        // receiveSyncData, and the cpt of each played audio frame goes to playAudioCpt.
        val second = YYLiveRtcEngine.createWithLoop(app, "app", 0, object : YYLiveRtcEventHandler {
            override fun onRecvUserAppMsgData(data: ByteArray, uid: String) = sync.receiveSyncData(data, uid)
            override fun onAudioPlayData(data: ByteArray?, cpt: Long, pts: Long, uid: String, duration: Long) = sync.playAudioCpt(cpt, uid)
        }, looper).apply {
            enableAudioDataIndication(true)
            joinChannel(ByteArray(0), "room-1", "", "1002", false)
        }
        // Each song(3000) call writes its own 3000 ms file.
        core.prepare("", song(3000).path, song(3000).path)
        core.play()
        keepSyncLoop()
        // Two or more recorded values, with the last above the first, show that the followed
        // progress moved forward.
        until("the lead singer's progress") { member.followed.size > 1 && member.followed.last() > member.followed.first() }
        core.release()
        second.leaveChannel()
    }

    /**
     * Pairs a Follower with a SyncExecutor that treats lead as the lead singer's uid.
     */
    private fun follower(lead: Long) = Follower().let { it to SyncExecutor(it).apply { currentLeadSingerUid = lead } }

    @Test
    fun syncDataWithAWrongChecksumIsDropped() {
        val (member, sync) = follower(7)
        val packet = SyncData.buildBytes(true, 100, 5000, 9000)
        // Altering one byte after building makes the packet fail its check, so nothing is
        // recorded.
        packet[40]++
        sync.receiveSyncData(packet, "7")
        sync.playAudioCpt(150, "7")
        assertEquals(emptyList<Long>(), member.followed)
        sync.receiveSyncData(SyncData.buildBytes(true, 100, 5000, 9000), "7")
        sync.playAudioCpt(150, "7")
        // A valid packet with 100 and 5000, played at cpt 150, gives 5000 + (150 - 100) = 5050.
        assertEquals(listOf(5050L), member.followed)
    }

    @Test
    fun syncDataOlderThanTheLastIsDropped() {
        val (member, sync) = follower(7)
        val older = SyncData.buildBytes(true, 100, 5000, 9000)
        sync.receiveSyncData(SyncData.buildBytes(true, 200, 6000, 9000), "7")
        sync.receiveSyncData(older, "7")
        sync.playAudioCpt(250, "7")
        // Only the newer packet applies, giving 6000 + (250 - 200) = 6050; the older one arrives
        // later and is dropped.
        assertEquals(listOf(6050L), member.followed)
    }

    @Test
    fun onlyTheLeadSingersSyncDataIsFollowedAndNotByTheLeadSingerItself() {
        val (member, sync) = follower(7)
        // Uid 8 is not the lead, so this packet is ignored.
        sync.receiveSyncData(SyncData.buildBytes(true, 100, 5000, 9000), "8")
        // While the member itself is the broadcaster, even the lead's packet is ignored, so
        // clearing the flag again leaves nothing for playAudioCpt to apply.
        sync.isSignalBroadcaster = true
        sync.receiveSyncData(SyncData.buildBytes(true, 100, 5000, 9000), "7")
        sync.isSignalBroadcaster = false
        sync.playAudioCpt(150, "7")
        assertEquals(emptyList<Long>(), member.followed)
    }
}
