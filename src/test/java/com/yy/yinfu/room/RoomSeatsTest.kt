/*
 * Robolectric tests drive the room screen's mic seats, person cards, flowers, cover picking,
 * settings and room creation, checking both the screen and the server state kept by StandIns.
 * enter logs in, waits for the IM login, opens RoomActivity and waits until the seats, the
 * template and the room's push subscription are ready. Every screen goes through start so
 * leaveAndLogOut can destroy it, leave the current room and log out, waiting on each callback, so
 * the next test finds no room and no user. Dialog taps go through tapOnDialog, which idles the
 * main looper first so the dialog is shown. Other users' moves are made directly on
 * StandIns.chatRooms, mikes and flowers, and tests that bring user 10010 in kick him at the end.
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
import com.yy.yinfu.StandIns.shown
import com.yy.yinfu.StandIns.waitFor
import com.yy.yinfu.crossplatform.api.ICrossPlatformPassagewayService
import com.yy.yinfu.crossplatform.flutter.FlutterActivity
import com.yy.yinfu.launcher.Launcher
import com.yy.yinfu.login.api.ILoginService
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.IRoomNavigatorService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.IRoomCallback
import com.yy.yinfu.room.api.gift.IFlowerService
import com.yy.yinfu.room.biz.creator.RoomCreatorActivity
import com.yy.yinfu.room.biz.roomsetting.RoomSettingActivity
import com.yy.yinfu.room.bottombuttonbar.MicButton
import com.yy.yinfu.room.biz.RoomMultiMicTemplate
import com.yy.yinfu.room.ktvservice.RoomMikeCenter
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import standin.MikeServer
import standin.PictureAppActivity
import tv.athena.core.service.ServiceManager
import java.time.Duration

/** Mic seats, flowers, person cards, room settings and creation. */
@RunWith(RobolectricTestRunner::class)
class RoomSeatsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StandIns.server
        }
    }

    /**
     * The phone number picks the user logged in; a room screen is opened only after the
     * RoomService log shows the IM login succeeded.
     */
    private fun enter(phone: String, roomId: Long): RoomActivity {
        StandIns.login(phone)
        waitFor("IM") { logged("RoomService", "login | Success") }
        val room = start(Robolectric.buildActivity(RoomActivity::class.java, Intent().putExtra("roomId", roomId)))
        // The host seat must show 10009 before the test goes on; as? keeps the wait false while
        // the view is missing or not a TextView.
        waitFor("seats", 10) { (room.findViewById<View>(R.id.host_seat) as? TextView)?.text?.contains("10009") == true }
        // the multi-mic room's template replaces the first once the room's info is read
        waitFor("template") { (room.supportFragmentManager.findFragmentByTag("TEMPLATE") is RoomMultiMicTemplate) == (roomId == 520003L) }
        // Waiting for this room's subscribe log means pushes sent later by StandIns reach the
        // screen.
        waitFor("the room's pushes") { logged("TransmitService", "subscribe onSuccess groupType = 2147483688, groupId = $roomId") }
        return room
    }

    private val screens = mutableListOf<ActivityController<out Activity>>()

    /** A screen shown for the test; it goes when the test ends, as the app's others do. */
    private fun <T : Activity> start(screen: ActivityController<T>): T = screen.setup().also { screens.add(it) }.get()

    @After
    fun leaveAndLogOut() {
        // Screens are destroyed before leaving, and the list is cleared so a second run of this
        // method after a test that already called it destroys nothing twice.
        screens.forEach { it.pause().stop().destroy() }
        screens.clear()
        val rooms = ServiceManager.getService(IRoomApiService::class.java)!!
        var left = false
        // Both callbacks set left, so teardown goes on whether the leave succeeds or fails.
        rooms.leave(rooms.currentRoomId, object : IRoomCallback.Action<Long> {
            override fun onSuccess(data: Long) = run { left = true }
            override fun onError(code: Int, msg: String) = run { left = true }
        })
        waitFor("left") { left }
        ServiceManager.getService(ILoginService::class.java)!!.logout()
        // Logout is confirmed through IUserLoginInfoService before the next test logs in.
        waitFor("logged out") { !ServiceManager.getService(IUserLoginInfoService::class.java)!!.isLogined }
    }

    private fun uid() = ServiceManager.getService(IUserLoginInfoService::class.java)!!.uid

    /**
     * A missing view yields the string "null", since toString is called on a null text.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)?.text.toString()

    /** Taps the n-th shown view with that id on the showing dialog. */
    private fun tapOnDialog(id: Int, n: Int = 0): Boolean {
        // Idling first lets a dialog opened by the previous click show; the index throws if fewer
        // than n+1 views with that id are shown.
        shadowOf(Looper.getMainLooper()).idle()
        return shown(ShadowDialog.getLatestDialog().window!!.decorView, id)[n].performClick()
    }

    @Test
    fun freeSeatTakenMicToggledAndSeatFreedOnLeaving() {
        val room = enter("13500000001", 520003)
        // A free seat opens a confirm dialog; once it is confirmed, the seat shows the user's uid.
        room.findViewById<View>(R.id.mike_seat_0).performClick()
        tapOnDialog(R.id.tv_ok)
        waitFor("on mic") { room.text(R.id.mike_seat_0) == uid().toString() }
        // The mic button is found by type in the view tree, as it has no id used here.
        val mic = Launcher.App.find(room.window.decorView, MicButton::class.java)!!
        assertEquals(View.VISIBLE, mic.visibility)
        mic.performClick()
        // A closed mic shows as the closed-mic suffix after the uid on the seat.
        waitFor("mic closed") { room.text(R.id.mike_seat_0).endsWith("闭麦") }
        mic.performClick()
        waitFor("mic open") { room.text(R.id.mike_seat_0) == uid().toString() }
        // closed elsewhere: the button follows the seat, and the next tap opens it again
        RoomMikeCenter.INSTANCE.changeSeatStatus(uid(), 0, 4, 0).subscribe()
        waitFor("closed elsewhere") { room.text(R.id.mike_seat_0).endsWith("闭麦") }
        mic.performClick()
        mic.performClick()
        waitFor("mic open again") { room.text(R.id.mike_seat_0) == uid().toString() }
        // StandIns.mikes keeps the seat taken until the user leaves, which the call to
        // leaveAndLogOut inside the test does before the second check.
        assertTrue(StandIns.mikes.onMic(520003, uid()))
        leaveAndLogOut()
        assertFalse(StandIns.mikes.onMic(520003, uid()))
    }

    @Test
    fun aSeatTakenMeanwhileIsRefusedAndOnlyManagersLockSeats() {
        val room = enter("13500000002", 520003)
        room.findViewById<View>(R.id.mike_seat_3).performClick()
        // User 10010 takes seat 3 on the server between the tap and the confirm, so the confirm is
        // refused with the failed-mic toast.
        assertEquals(MikeServer.OK, StandIns.mikes.gain(520003, 10010, 3))
        tapOnDialog(R.id.tv_ok)
        waitFor("refused") { ShadowToast.showedToast("上麦失败") }
        var result = -1
        // -1 marks no answer yet; the lock request by this user comes back NOT_ALLOWED, as only
        // managers may lock seats.
        RoomMikeCenter.INSTANCE.changeSeatStatus(0, 2, 2, 1).subscribe { result = it.result }
        waitFor("lock answer") { result != -1 }
        assertEquals(MikeServer.NOT_ALLOWED, result)
        // Kicks 10010 so he holds no seat in the next test.
        StandIns.chatRooms.kickByOwner(520003, 10010)
    }

    @Test
    fun ownerLocksASeatAndManagesAUserFromTheirCard() {
        val room = enter("13700000001", 520003)
        room.findViewById<View>(R.id.mike_seat_2).performClick()
        // seat_lock on a free seat's dialog locks it, and the seat then shows the locked text.
        tapOnDialog(R.id.seat_lock)
        waitFor("locked") { room.text(R.id.mike_seat_2) == "已锁" }
        StandIns.chatRooms.join(520003, 10010, null)
        // On the server, the locked seat 2 is refused with LOCKED while seat 1 is taken, and the
        // screen shows 10010 on it.
        assertEquals(MikeServer.LOCKED, StandIns.mikes.gain(520003, 10010, 2))
        assertEquals(MikeServer.OK, StandIns.mikes.gain(520003, 10010, 1))
        waitFor("seated") { room.text(R.id.mike_seat_1) == "10010" }

        room.findViewById<View>(R.id.mike_seat_1).performClick()
        // The card is known by the shown name view carrying the other user's name.
        waitFor("card") { shown(ShadowDialog.getLatestDialog().window!!.decorView, R.id.room_owners_person_name).any { (it as TextView).text == "阿强" } }
        val card = ShadowDialog.getLatestDialog().window!!.decorView
        shown(card, R.id.room_owners_person_focus_btn).single().performClick()
        // followState turns non-zero once the follow tap reaches the server.
        waitFor("followed") { StandIns.accounts.followState(uid(), 10010) != 0 }
        shown(card, R.id.room_owners_person_manage_btn).single().performClick()
        // The manage menu has four buttons; index 1 bans the mic (seat shows the banned suffix),
        // index 2 with a confirm makes an admin, index 3 with a confirm kicks, leaving the seat
        // empty.
        waitFor("manage menu") { shown(ShadowDialog.getLatestDialog().window!!.decorView, R.id.yf_actionsheet_otherbutton).size == 4 }
        tapOnDialog(R.id.yf_actionsheet_otherbutton, 1)
        waitFor("banned") { room.text(R.id.mike_seat_1) == "10010 禁麦" }
        room.findViewById<View>(R.id.mike_seat_1).performClick()
        waitFor("card") { shown(ShadowDialog.getLatestDialog().window!!.decorView, R.id.room_owners_person_manage_btn).isNotEmpty() }
        tapOnDialog(R.id.room_owners_person_manage_btn)
        waitFor("manage menu") { shown(ShadowDialog.getLatestDialog().window!!.decorView, R.id.yf_actionsheet_otherbutton).size == 4 }
        tapOnDialog(R.id.yf_actionsheet_otherbutton, 2)
        tapOnDialog(R.id.tv_ok)
        waitFor("admin") { ShadowToast.showedToast("设置管理员成功") }

        room.findViewById<View>(R.id.mike_seat_1).performClick()
        waitFor("card") { shown(ShadowDialog.getLatestDialog().window!!.decorView, R.id.room_owners_person_report).isNotEmpty() }
        // Report, pick a reason, commit; the success toast is asserted at once, not waited for.
        tapOnDialog(R.id.room_owners_person_report)
        tapOnDialog(R.id.button_ad)
        tapOnDialog(R.id.textView_commit)
        assertTrue(ShadowToast.showedToast("举报成功"))
        room.findViewById<View>(R.id.mike_seat_1).performClick()
        waitFor("card") { shown(ShadowDialog.getLatestDialog().window!!.decorView, R.id.room_owners_person_manage_btn).isNotEmpty() }
        tapOnDialog(R.id.room_owners_person_manage_btn)
        waitFor("manage menu") { shown(ShadowDialog.getLatestDialog().window!!.decorView, R.id.yf_actionsheet_otherbutton).size == 4 }
        tapOnDialog(R.id.yf_actionsheet_otherbutton, 3)
        tapOnDialog(R.id.tv_ok)
        waitFor("kicked and off the seat") { room.text(R.id.mike_seat_1) == "空位" }
        // seat_lock on the locked seat unlocks it again.
        room.findViewById<View>(R.id.mike_seat_2).performClick()
        tapOnDialog(R.id.seat_lock)
        waitFor("unlocked") { room.text(R.id.mike_seat_2) == "空位" }
    }

    @Test
    fun flowersGrowWithTheTicksAreSentFromACardAndFromFlutterButNotBeyondTheBalance() {
        val room = enter("13500000003", 520001)
        val flowers = ServiceManager.getService(IFlowerService::class.java)!!
        // The flower count is read only after the flower config query has logged result 0.
        waitFor("flower config") { logged("FlowerServiceImpl", "queryFlowerCfgReq result = 0") }
        assertEquals(0, flowers.flowerCount())
        // 180 seconds of main-looper time grow the count from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180))
        waitFor("a flower more") { flowers.flowerCount() == 1 }

        StandIns.chatRooms.join(520001, 10010, null)
        assertEquals(MikeServer.OK, StandIns.mikes.gain(520001, 10010, 0))
        waitFor("seated") { room.text(R.id.mike_seat_0) == "10010" }
        // The room total defaults to 0 when StandIns has no entry, so after one flower is sent the
        // room counter must read total + 1.
        val total = StandIns.accounts.roomFlowers.getOrDefault(520001L, 0L)
        room.findViewById<View>(R.id.mike_seat_0).performClick()
        waitFor("card") { shown(ShadowDialog.getLatestDialog().window!!.decorView, R.id.room_person_sendFlower_btn).isNotEmpty() }
        tapOnDialog(R.id.room_person_sendFlower_btn)
        waitFor("sent") { flowers.flowerCount() == 0 && room.text(R.id.tv_room_flower_count) == "${total + 1}" }
        // 10010 sends one flower back through StandIns, and the message list must then show his
        // send line.
        assertEquals(0, StandIns.flowers.send(10010, uid(), 520001, 1, null).result)
        waitFor("told") {
            // Each poll advances the looper 250 ms so queued message lines come out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            room.findViewById<LinearLayout>(R.id.message_list).run {
                (0 until childCount).any { (getChildAt(it) as TextView).text.contains("阿强 送给") }
            }
        }
        // With the count back at 0, a second send is refused with the no-flowers toast and the
        // server balance stays 0.
        tapOnDialog(R.id.room_person_sendFlower_btn)
        waitFor("refused") { ShadowToast.showedToast("你还没有花哦~快去歌房逛一圈拿花吧") }
        assertEquals(0, StandIns.accounts.flowers[uid()])

        // The server balance is set to 1 before opening the Flutter person page, so of two sends
        // only the first can succeed.
        StandIns.accounts.flowers[uid()] = 1
        ServiceManager.getService(ICrossPlatformPassagewayService::class.java)!!.toFlutterActivity(null, null, "personPage", "{}")
        // The intent the passageway service started is used to build the Flutter screen.
        val page = start(Robolectric.buildActivity(FlutterActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity))
        val view = Launcher.App.find(page.window.decorView, FlutterView::class.java)!!
        val answers = mutableListOf<String>()
        repeat(2) {
            // Calls go through the flutter_to_native channel as a Flutter page would; errors and
            // unimplemented calls are added as "error" and "none" so they show in the final
            // compare.
            view.pluginRegistry.registrarFor("flutter").messenger().invokeMethod("com.yy.yinfu.crossplatform.flutter/flutter_to_native",
                MethodCall("data_SendFlower4Flutter", """{"receiverUID":10010,"flowerNum":1}"""), object : MethodChannel.Result {
                    override fun success(result: Any?) { answers.add(JSONObject(result.toString()).getString("code")) }
                    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { answers.add("error") }
                    override fun notImplemented() { answers.add("none") }
                })
            // Each call is awaited before the next, so answers keep call order: "0" for the paid
            // send, "1" for the refused one.
            waitFor("flutter answer") { answers.size == it + 1 }
        }
        assertEquals(listOf("0", "1"), answers)
        StandIns.chatRooms.kickByOwner(520001, 10010)
    }

    /** The app a screen asked for a result (the launcher's stand-in) answers it. */
    private fun answer(screen: Activity) {
        // Resolves the intent the screen started for a result, runs the matching
        // PictureAppActivity under that component and hands its result back to the screen.
        val asked = shadowOf(screen).nextStartedActivityForResult.intent
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(asked, 0)!!.activityInfo
        val app = start(Robolectric.buildActivity(PictureAppActivity::class.java, Intent(asked).setClassName(target.packageName, target.name)))
        shadowOf(screen).receiveResult(asked, shadowOf(app).resultCode, shadowOf(app).resultIntent)
    }

    @Test
    fun aCoverPickedAndCroppedIsUploadedAndSaved() {
        // The picture apps must be installed before the cover tap so the gallery and crop intents
        // resolve.
        Launcher.App.installPictureApps(RuntimeEnvironment.getApplication())
        enter("13700000001", 520001)
        val settings = start(Robolectric.buildActivity(RoomSettingActivity::class.java))
        settings.findViewById<View>(R.id.img_room_setting_cover).performClick()
        // Index 1 of the cover action sheet goes to the gallery, which is why two answers follow:
        // the gallery, then the crop.
        tapOnDialog(R.id.yf_actionsheet_otherbutton, 1)
        answer(settings) // the gallery
        answer(settings) // the crop
        settings.findViewById<View>(R.id.title_bar_right).performClick()
        waitFor("saved") { settings.isFinishing }
        assertEquals("歌房设置成功", ShadowToast.getTextOfLatestToast())
        // The saved cover URL sits in the room's Extention JSON and must start with the
        // yinfu.api.server property plus /bs2/pic/; the URL itself is the failure message.
        val cover = JSONObject(StandIns.accounts.chatRooms[520001L]!!.props["Extention"]).getString("cover")
        assertTrue(cover, cover.startsWith(System.getProperty("yinfu.api.server") + "/bs2/pic/"))
    }

    @Test
    fun aCreatedRoomIsEnteredSetUpAndDissolved() {
        StandIns.login("13500000004")
        waitFor("IM") { logged("RoomService", "login | Success") }
        // toRoomCreator needs an activity, so a bare Activity is started and its next started
        // intent builds the creator screen.
        val env = start(Robolectric.buildActivity(Activity::class.java))
        ServiceManager.getService(IRoomNavigatorService::class.java)!!.toRoomCreator(env)
        val creator = start(Robolectric.buildActivity(RoomCreatorActivity::class.java, shadowOf(env).nextStartedActivity))
        creator.findViewById<View>(R.id.creator_title).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() also checks that exactly one content field is shown.
        shown(ShadowDialog.getLatestDialog().window!!.decorView, R.id.et_content).single().let { (it as EditText).setText("新歌房") }
        tapOnDialog(R.id.tv_ok)
        creator.findViewById<View>(R.id.title_bar_right).performClick()
        var started: Intent? = null
        // the new user's profile page may be asked for too
        waitFor("created") { started = started ?: shadowOf(creator).nextStartedActivity?.takeIf { it.component?.className == RoomActivity::class.java.name }; started != null }
        val room = start(Robolectric.buildActivity(RoomActivity::class.java, started))
        waitFor("in the room", 10) { room.text(R.id.tv_room_title) == "新歌房" }
        val id = ServiceManager.getService(IRoomApiService::class.java)!!.currentRoomId

        val settings = start(Robolectric.buildActivity(RoomSettingActivity::class.java))
        settings.findViewById<EditText>(R.id.edit_room_name).setText("改名歌房")
        // 120 characters are typed but the notice field keeps 100.
        settings.findViewById<EditText>(R.id.edit_room_notice).setText("公".repeat(120))
        assertEquals(100, settings.findViewById<EditText>(R.id.edit_room_notice).text.length)
        settings.findViewById<View>(R.id.room_setting_mode).performClick()
        // The multi mode picked here is saved as "micMode":2 in Extention.
        tapOnDialog(R.id.mode_multi)
        tapOnDialog(R.id.tv_ok)
        settings.findViewById<View>(R.id.tv_room_power_click).performClick()
        // Index 1 of the power action sheet opens the password dialog; 4321 is then kept as the
        // room's password.
        tapOnDialog(R.id.yf_actionsheet_otherbutton, 1)
        shadowOf(Looper.getMainLooper()).idle()
        shown(ShadowDialog.getLatestDialog().window!!.decorView, R.id.setting_password).single().let { (it as EditText).setText("4321") }
        tapOnDialog(R.id.setting_password_ok)
        settings.findViewById<View>(R.id.title_bar_right).performClick()
        waitFor("saved") { settings.isFinishing }
        val kept = StandIns.accounts.chatRooms[id]!!.props
        assertEquals("4321", kept["password"])
        assertTrue(kept["Extention"]!!.contains("\"micMode\":2"))
        // The open room screen takes up the new name without being reopened.
        waitFor("room info layer") { room.text(R.id.tv_room_title) == "改名歌房" }

        val again = start(Robolectric.buildActivity(RoomSettingActivity::class.java))
        again.findViewById<View>(R.id.room_setting_dissolve).performClick()
        tapOnDialog(R.id.tv_ok)
        // Dissolving removes the room from StandIns.accounts.chatRooms.
        waitFor("dissolved") { !StandIns.accounts.chatRooms.containsKey(id) }
    }
}
