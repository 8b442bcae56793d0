/*
 * Robolectric tests open RoomActivity for a logged-in user and check the room's info, timer,
 * background report, follow, chat, share, kick-out and password and unknown-room refusals against
 * StandIns. open logs in, waits for the IM login and builds the screen, adding it to screens;
 * leaveAndLogOut destroys those screens, leaves the current room and logs out after every test.
 * lines advances the main looper on each call, so waiting on it also lets queued chat lines come
 * out. Other members' joins, words and kicks are made directly on StandIns.chatRooms.
 */
package com.yy.yinfu.room

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.logged
import com.yy.yinfu.StandIns.waitFor
import com.yy.yinfu.launcher.Launcher
import com.yy.yinfu.login.api.ILoginService
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.common.share.ShareActivity
import com.yy.yinfu.room.api.IShareInfoService
import com.yy.yinfu.room.api.follow.IRoomFollowService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.IRoomCallback
import com.yy.yinfu.room.biz.RoomMultiMicTemplate
import com.yy.yinfu.room.bottombuttonbar.GiftButton
import com.yy.yinfu.room.bottombuttonbar.MessageButton
import com.yy.yinfu.room.bottombuttonbar.ShareButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tv.athena.core.service.ServiceManager
import java.time.Duration

/** Entering a room (its info, timer, leaving, kicked, password), its chat and its share. */
@RunWith(RobolectricTestRunner::class)
class RoomTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StandIns.server
        }
    }

    /** Logs phone in, the IM SDK opened for the user, and opens the room screen of roomId. */
    private fun enter(phone: String, roomId: Long): RoomActivity = open(phone, roomId).get()

    private fun open(phone: String, roomId: Long): ActivityController<RoomActivity> {
        StandIns.login(phone)
        waitFor("IM") { logged("RoomService", "login | Success") }
        // The roomId extra picks the room; the controller is kept in screens for teardown, while
        // enter hands back only the activity.
        return Robolectric.buildActivity(RoomActivity::class.java, Intent().putExtra("roomId", roomId)).setup().also { screens += it }
    }

    /** The screens a test opened, closed after it (a room's media layer holds the live core's video view; a started screen keeps the app in front). */
    private val screens = mutableListOf<ActivityController<out Activity>>()

    /** The user leaves the room and logs out, so the next test's app finds no room and no user. */
    @After
    fun leaveAndLogOut() {
        // screens is not cleared here, as only @After runs this method.
        screens.forEach { it.pause().stop().destroy() }
        val rooms = ServiceManager.getService(IRoomApiService::class.java)!!
        var left = false
        rooms.leave(rooms.currentRoomId, object : IRoomCallback.Action<Long> {
            override fun onSuccess(data: Long) = run { left = true }
            // Leave errors end the wait too, so a test that never entered a room still tears down.
            override fun onError(code: Int, msg: String) = run { left = true }
        })
        waitFor("left") { left }
        ServiceManager.getService(ILoginService::class.java)!!.logout()
        waitFor("logged out") { !ServiceManager.getService(IUserLoginInfoService::class.java)!!.isLogined }
    }

    /**
     * findViewById is not null-checked here, so a missing view throws rather than giving a text.
     */
    private fun RoomActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The message list's lines, once the lines due (one each 250 ms) are out. */
    private fun RoomActivity.lines(): List<String> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        // Every child of the message list is cast to TextView; another view type would throw.
        return findViewById<LinearLayout>(R.id.message_list).run { (0 until childCount).map { (getChildAt(it) as TextView).text.toString() } }
    }

    private fun uid() = ServiceManager.getService(IUserLoginInfoService::class.java)!!.uid

    @Test
    fun roomShowsItsInfoAndRunningTimerAndBackLeavesIt() {
        StandIns.chatRooms.join(520001, 10009, null) // the owner is in (an earlier test may have had him leave)
        val screen = open("13600000001", 520001)
        val room = screen.get()
        waitFor("room info") { room.text(R.id.tv_room_title) == "周末K歌局" }
        assertEquals("K房号 520001", room.text(R.id.tv_room_id))
        // The online count is parsed as a number; at least 2, the owner and this user.
        assertTrue("owner and user", room.text(R.id.tv_room_online_num).toInt() >= 2)
        val time = room.text(R.id.tv_room_time)
        // The timer text must change from its first reading.
        waitFor("timer") { room.text(R.id.tv_room_time) != time }
        assertEquals(View.GONE, room.findViewById<View>(R.id.tv_room_subscribe).visibility)
        waitFor("heartbeat report") { logged("HeartBeatReport", "join room:520001") }
        // Stopping the screen and advancing one second lets the heartbeat report the app going to
        // the back; the screen is resumed before the back press.
        screen.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("report of the app going to the back") { logged("HeartBeatReport", "app on back") }
        screen.start().resume()

        val follows = ServiceManager.getService(IRoomFollowService::class.java)!!
        var followed: Boolean? = null
        // The status is queried only inside the follow callback, so it reflects the follow.
        follows.follow(520001) { _, _ -> follows.queryFollowStatus(520001) { followed = it } }
        waitFor("followed") { followed == true }

        room.onBackPressed()
        waitFor("left") { room.isFinishing }
        // After leaving, currentRoomId is 0.
        assertEquals(0L, ServiceManager.getService(IRoomApiService::class.java)!!.currentRoomId)
    }

    @Test
    fun chatIsSentAndReceivedWithOthersWordsAndKickNotices() {
        val room = enter("13700000003", 520001)
        waitFor("room info") { room.text(R.id.tv_room_title) == "周末K歌局" }
        Launcher.App.find(room.window.decorView, MessageButton::class.java)!!.performClick()
        waitFor("input") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.input_box) != null }
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.input_box).setText("  ")
        // Blank text leaves the send button unclickable.
        assertFalse("empty text is not sent", input.findViewById<View>(R.id.send_btn).isClickable)
        input.findViewById<EditText>(R.id.input_box).setText("今晚唱什么")
        input.findViewById<View>(R.id.send_btn).performClick()
        // Own chat is shown as the user's nickname, a full-width colon and the text.
        waitFor("own chat") { "小美：今晚唱什么" in room.lines() }

        StandIns.chatRooms.join(520001, 10010, null)
        StandIns.chatRooms.say(520001, 10010, "唱晴天")
        waitFor("other's chat") { "阿强：唱晴天" in room.lines() }
        StandIns.chatRooms.kickByOwner(520001, 10010)
        waitFor("kick notice") { "房主小王 将 阿强 移出了歌房" in room.lines() }
        // a member without a profile is named by nothing
        StandIns.chatRooms.join(520001, 99999, null)
        StandIns.chatRooms.kickByOwner(520001, 99999)
        // With no profile the name is empty, leaving two spaces between the words around it.
        waitFor("kick notice without a name") { "房主小王 将  移出了歌房" in room.lines() }
    }

    @Test
    fun multiMicRoomKeepsItsFirstLinesAndBalanceWhenItsTemplateChanges() {
        val room = enter("13800010005", 520003)
        waitFor("template") { room.supportFragmentManager.findFragmentByTag("TEMPLATE") is RoomMultiMicTemplate }
        // The first three lines are the system notice, the room notice and the entry line, in that
        // order.
        waitFor("first lines") {
            room.lines() == listOf("系统公告：上麦唱歌时请带上耳机可以避免回音让歌声更清晰。", "房间公告：上麦一起唱", "小刚 进入了歌房")
        }
        waitFor("balance") {
            (Launcher.App.find(room.window.decorView, GiftButton::class.java)?.getChildAt(1) as? TextView)?.text == "${StandIns.accounts.flowers[10005L]}"
        }
    }

    @Test
    fun roomIsSharedWithItsLinkAndAnUnknownRoomIsNot() {
        val room = enter("13600000005", 520001)
        waitFor("room info") { room.text(R.id.tv_room_title) == "周末K歌局" }
        Launcher.App.find(room.window.decorView, ShareButton::class.java)!!.performClick()
        waitFor("share dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_share_wechat) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_share_wechat).performClick()
        // The app's next started intent builds ShareActivity, which in turn asks an activity for a
        // result; that intent carries the title and the link.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val asked = shadowOf(Robolectric.buildActivity(ShareActivity::class.java, started).setup().also { screens += it }.get()).nextStartedActivityForResult.intent
        assertEquals("周末K歌局", asked.getStringExtra("title"))
        // The link carries the room id and the sharer's uid.
        assertEquals("http://www.app.example/share/room?roomid=520001&uid=${uid()}", asked.getStringExtra("url"))

        // Room 99 has no share info, so the callback must never run; the refusal is seen only in
        // the ShareInfo log.
        ServiceManager.getService(IShareInfoService::class.java)!!.queryShareInfo(99, uid()) { throw AssertionError("shared") }
        waitFor("refused") { logged("ShareInfo", "Error = no room 99") }
    }

    @Test
    fun kickedUserIsToldAndLeaves() {
        val room = enter("13700000002", 520001)
        waitFor("joined") { room.text(R.id.tv_room_title) == "周末K歌局" }
        // kickByOwner returns 0 for a user who is in the room.
        assertEquals(0, StandIns.chatRooms.kickByOwner(520001, uid()))
        waitFor("kicked") { room.isFinishing }
        assertEquals("被移出房间", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun passwordRoomAsksForItAndRefusesAWrongOne() {
        val wrong = enter("13600000003", 520002)
        waitFor("password asked") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.room_password) != null }
        // 4321 is the wrong password for room 520002: the screen finishes with the 3006 error
        // toast.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.room_password).setText("4321")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.room_password_ok).performClick()
        waitFor("refused") { wrong.isFinishing }
        assertEquals("进入歌房失败-未知错误[3006]", ShadowToast.getTextOfLatestToast())

        // The user is still logged in, so the second screen is built directly rather than through
        // open.
        val right = Robolectric.buildActivity(RoomActivity::class.java, Intent().putExtra("roomId", 520002L)).setup().also { screens += it }.get()
        waitFor("password asked again") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.room_password) != null }
        // 1234 is accepted and the room's title shows.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.room_password).setText("1234")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.room_password_ok).performClick()
        waitFor("joined") { right.text(R.id.tv_room_title) == "私密歌房" }
    }

    @Test
    fun aRoomThatIsNotThereIsNotEntered() {
        val room = enter("13600000004", 99)
        waitFor("refused") { room.isFinishing }
        // Entering room 99 fails with error 1 in the toast, and the screen finishes.
        assertEquals("进入歌房失败-未知错误[1]", ShadowToast.getTextOfLatestToast())
    }
}
