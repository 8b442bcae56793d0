/*
 * Drives song requests through the room's own screens under Robolectric and checks the result both
 * on screen and in the server's pick list, read through accounts.songList. Each test logs in and
 * enters a room with enter, which waits until RoomVodCenter has the song limit. It then clicks
 * through VodMainDialog, DianGeConfirmDialog and SelectedSongListDialog, each found by its class
 * name as fragment tag. Every waitFor polls a condition under a label, and rows are found by their
 * shown text and reached from the name view. After each test the opened screens are destroyed, the
 * room is left and the user is logged out, in that order.
 */
package com.yy.yinfu.room

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.accounts
import com.yy.yinfu.StandIns.keepSyncLoop
import com.yy.yinfu.StandIns.shown
import com.yy.yinfu.StandIns.until
import com.yy.yinfu.StandIns.waitFor
import com.yy.yinfu.arch.roomdb.AppDatabaseBuilder
import com.yy.yinfu.livescaffold.api.IScaffoldService
import com.yy.yinfu.login.api.ILoginService
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.IRoomCallback
import com.yy.yinfu.room.biz.ktv.search.ui.SongSearchActivity
import com.yy.yinfu.room.biz.ktv.selectedsong.ui.SelectedSongListDialog
import com.yy.yinfu.room.biz.ktv.vod.ui.DianGeConfirmDialog
import com.yy.yinfu.room.biz.ktv.vod.ui.VodMainDialog
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Accounts
import java.time.Duration
import tv.athena.core.service.ServiceManager

/**
 * Songs requested from the hot list and the search, the selected list set on top and deleted, the limit;
 * a requested song sung on the mic over its MV.
 */
@RunWith(RobolectricTestRunner::class)
class SongRequestTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            // Only read, for its side effect, once before any test of the class; the value itself
            // is dropped.
            StandIns.server
        }
    }

    /** The screens a test opened, closed after it (the app counts its started screens). */
    private val screens = mutableListOf<ActivityController<*>>()

    /** phone logs in, may request songs (storage and microphone) and is in room roomId with its selected list read. */
    private fun enter(phone: String, roomId: Long): RoomActivity {
        // Logging in comes first, so the room below is entered under this phone's account.
        StandIns.login(phone)
        // Granted before setup(), so the checks the activity makes while it is created already
        // find them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        // setup() runs create, start and resume; the controller goes into screens so the teardown
        // destroys it even when the test fails midway.
        val room = Robolectric.buildActivity(RoomActivity::class.java, Intent().putExtra("roomId", roomId)).setup().also { screens += it }.get()
        // Polls until RoomVodCenter reports Accounts.SONG_LIMIT, so later limit checks don't race
        // the first read of the list.
        waitFor("selected list") { RoomVodCenter.INSTANCE.getMaxSongSize() == Accounts.SONG_LIMIT }
        return room
    }

    @After
    fun leaveAndLogOut() {
        // Pause, stop and destroy follow the lifecycle's order; JUnit makes a new instance per
        // test, so screens holds only this test's screens.
        screens.forEach { it.pause().stop().destroy() }
        val rooms = ServiceManager.getService(IRoomApiService::class.java)!!
        var left = false
        // Both callbacks set left, so teardown waits for an answer rather than for success, and
        // logout still runs when leaving fails, as it may after the search test, which enters no
        // room.
        rooms.leave(rooms.currentRoomId, object : IRoomCallback.Action<Long> {
            override fun onSuccess(data: Long) = run { left = true }
            override fun onError(code: Int, msg: String) = run { left = true }
        })
        waitFor("left") { left }
        ServiceManager.getService(ILoginService::class.java)!!.logout()
    }

    private inline fun <reified T : DialogFragment> RoomActivity.shownDialog(): View {
        // Dialogs must be shown under their class's full name as fragment tag; the wait covers the
        // delay until the shown dialog's fragment has a view.
        waitFor("${T::class.java.simpleName}") { (supportFragmentManager.findFragmentByTag(T::class.java.name) as T?)?.view != null }
        return (supportFragmentManager.findFragmentByTag(T::class.java.name) as T).view!!
    }

    /** The row of a list under root that shows song (in the view with id nameId). */
    private fun row(root: View, nameId: Int, song: String): View = shown(root, nameId).first { (it as TextView).text == song }.parent.parent as View

    /**
     * Pairs of song id and uid in the server's order, so the assertions check the queue's order as
     * well as its content.
     */
    private fun picks(roomId: Long) = accounts.songList(roomId).map { it.songId to it.uid }

    /** The song's confirmed request from the song dialog's hot list, as a person does it. */
    private fun request(room: RoomActivity, song: String): View {
        // Waits until the hot list shows the song, clicks its request button and confirms in
        // DianGeConfirmDialog; the row is returned so the caller can watch its progress and button
        // text.
        waitFor("hot songs") { shown(room.shownDialog<VodMainDialog>(), R.id.song).any { (it as TextView).text == song } }
        row(room.shownDialog<VodMainDialog>(), R.id.song, song).findViewById<View>(R.id.btn_diange).performClick()
        room.shownDialog<DianGeConfirmDialog>().findViewById<View>(R.id.ok).performClick()
        return row(room.shownDialog<VodMainDialog>(), R.id.song, song)
    }

    @Test
    fun aSongIsDownloadedRequestedSetOnTopAndDeleted() {
        val room = enter("13700000001", 520001)
        SelectedSongListDialog.showWithIsHost(room, room.supportFragmentManager)
        // The title's count shows that the room starts with one pick.
        waitFor("selected list") { room.shownDialog<SelectedSongListDialog>().findViewById<TextView>(R.id.title).text == "已点歌曲(1)" }
        // diange_btn opens VodMainDialog, which request then looks up.
        room.shownDialog<SelectedSongListDialog>().findViewById<View>(R.id.diange_btn).performClick()

        val requested = request(room, "稻香")
        // Progress must be seen before the button reads 已点 below, the order the download and the
        // request take.
        waitFor("download progress") { requested.findViewById<View>(R.id.progress_layout).visibility == View.VISIBLE }
        waitFor("requested", 10) { requested.findViewById<TextView>(R.id.btn_diange).text == "已点" }
        // The new pick, 1005 by uid 10009, goes after 1004, which was already there.
        assertEquals(listOf(1004L to 10010L, 1005L to 10009L), picks(520001))
        // Room refuses queries on the main thread by default, so the dao runs on the io scheduler
        // and blockingFirst waits for its list; 1005 must end up among the last songs kept
        // locally.
        waitFor("last songs") {
            Observable.fromCallable { AppDatabaseBuilder.database().lastSongItemDao().queryAll().map { it.songId } }
                .subscribeOn(Schedulers.io()).blockingFirst().contains(1005L)
        }

        (room.supportFragmentManager.findFragmentByTag(VodMainDialog::class.java.name) as VodMainDialog).dismissDialog()
        // Reopened after the song dialog is dismissed; two rows show that the new pick has been
        // read in.
        SelectedSongListDialog.showWithIsHost(room, room.supportFragmentManager)
        waitFor("selected list") { shown(room.shownDialog<SelectedSongListDialog>(), R.id.song_name).size == 2 }
        // Setting 稻香 on top must swap both the shown order and the server's order.
        row(room.shownDialog<SelectedSongListDialog>(), R.id.song_name, "稻香").findViewById<View>(R.id.btn_top).performClick()
        waitFor("set on top") { shown(room.shownDialog<SelectedSongListDialog>(), R.id.song_name).map { (it as TextView).text } == listOf("稻香", "青花瓷") }
        assertEquals(listOf(1005L to 10009L, 1004L to 10010L), picks(520001))
        // Deleting drops the song on screen, bringing the count back to one, and on the server,
        // leaving only 1004.
        row(room.shownDialog<SelectedSongListDialog>(), R.id.song_name, "稻香").findViewById<View>(R.id.btn_delete).performClick()
        waitFor("deleted") { room.shownDialog<SelectedSongListDialog>().findViewById<TextView>(R.id.title).text == "已点歌曲(1)" }
        assertEquals(listOf(1004L to 10010L), picks(520001))
    }

    @Test
    fun theSingersSongIsPreparedPlayedWithItsCountdownAndEndsWithApplause() {
        val room = enter("13800010007", 104)
        // The logged-in uid, the one the mic check below looks for.
        val uid = ServiceManager.getService(IUserLoginInfoService::class.java)!!.uid
        VodMainDialog.show(room, room.supportFragmentManager, 0)
        val requested = request(room, "光年之外")
        waitFor("requested", 10) { requested.findViewById<TextView>(R.id.btn_diange).text == "已点" }
        (room.supportFragmentManager.findFragmentByTag(VodMainDialog::class.java.name) as VodMainDialog).dismissDialog()
        SelectedSongListDialog.showWithIsHost(room, room.supportFragmentManager)
        // paimai_btn puts the user on the mic; the check asks StandIns.mikes, not the screen.
        room.shownDialog<SelectedSongListDialog>().findViewById<View>(R.id.paimai_btn).performClick()
        waitFor("on mic") { StandIns.mikes.onMic(104, uid) }

        val state = room.findViewById<TextView>(R.id.mv_state_text)
        // mv_state_text goes from the prepared text to the playing one, which starts with the
        // title and a time beginning 0:.
        waitFor("prepared", 10) { state.text == "阿杰 准备演唱《光年之外》" }
        waitFor("playing", 10) { state.text.startsWith("《光年之外》 0:") }
        val core = ServiceManager.getService(IScaffoldService::class.java)!!.core!!
        assertEquals(1, core.whoAmI)
        keepSyncLoop()
        // Waits for the time's tens digit to be 1, as in 《光年之外》 0:12.
        until("progress") { state.text.startsWith("《光年之外》 0:1") }
        // Compared as strings: with the same title and time width, 0:14 sorts below 0:15, so a
        // smaller text means the shown time went down.
        val left = state.text.toString()
        until("counting down") { state.text.toString() < left }
        // Once the song is being sung, it is no longer in the server's pick list.
        assertTrue(accounts.songList(104).isEmpty())
        waitFor("ended", 25) { state.text == "阿杰 演唱结束，收到鲜花 0" }
        // the singer's core goes on sending its position each second: the end stays shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("阿杰 演唱结束，收到鲜花 0", state.text)
        // The applause animation stays visible along with the end text.
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.svga_mv_applause).visibility)
    }

    @Test
    fun theLimitRefusesOneSongMore() {
        val room = enter("13600000050", 102)
        // Both picks added below carry this uid, so they count as the user's own.
        val uid = ServiceManager.getService(IUserLoginInfoService::class.java)!!.uid
        // the user's other phone requested as many as one may since the list was read: the server refuses
        accounts.songList(102).addAll(listOf(Accounts.Pick(1001, uid), Accounts.Pick(1002, uid)))
        VodMainDialog.show(room, room.supportFragmentManager, 0)
        request(room, "稻香")
        // showedToast matches any toast shown so far, not only the latest.
        waitFor("refused", 10) { ShadowToast.showedToast("超过点歌次数") }
        (room.supportFragmentManager.findFragmentByTag(VodMainDialog::class.java.name) as VodMainDialog).dismissDialog()

        // once the list is read again, the app refuses it itself
        SelectedSongListDialog.showWithIsHost(room, room.supportFragmentManager)
        // The count 2 shows that the list has been read again with both added picks.
        waitFor("selected list") { room.shownDialog<SelectedSongListDialog>().findViewById<TextView>(R.id.title).text == "已点歌曲(2)" }
        room.shownDialog<SelectedSongListDialog>().findViewById<View>(R.id.diange_btn).performClick()
        // Read right after the click with no wait: the app refuses at once, without asking the
        // server.
        assertEquals("最多只能点2首歌哦~", ShadowToast.getTextOfLatestToast())
        // Neither refused request added a pick.
        assertEquals(listOf(1001L to uid, 1002L to uid), picks(102))
    }

    @Test
    fun searchShowsTheSongsFoundOrTheEmptyHint() {
        StandIns.login("13600000051")
        // No room is entered here; the search screen is built directly after login and put in
        // screens for the teardown.
        val search = Robolectric.buildActivity(SongSearchActivity::class.java).setup().also { screens += it }.get()
        // Each call replaces the input text and clicks search.
        fun search(words: String) {
            search.findViewById<EditText>(R.id.search_input).setText(words)
            search.findViewById<View>(R.id.search_btn).performClick()
        }
        search("周杰伦")
        // The results must show in this order.
        waitFor("found") { shown(search.window.decorView, R.id.song).map { (it as TextView).text } == listOf("晴天", "青花瓷", "稻香") }
        search("没有这首")
        waitFor("empty hint") { search.findViewById<View>(R.id.search_empty).visibility == View.VISIBLE }
        // The list is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, search.findViewById<View>(R.id.search_song_list).visibility)
    }
}
