/*
 * Exercises the home list, the Find tab, a user's products page and a Flutter page against the
 * accounts held by StandIns, and each test first logs in with its own number. Results are checked
 * in three places: on screen through the shown and rowButton helpers, in the follow state of
 * StandIns.accounts, and in view models. Asynchronous loads are polled with waitFor, while
 * time-driven playback is moved on by idling the main looper for set durations. The network test
 * sets Robolectric's active network and hands the connectivity broadcast straight to
 * NetworkMonitor.
 */
package com.yy.yinfu.home

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.rowButton
import com.yy.yinfu.StandIns.shown
import com.yy.yinfu.StandIns.waitFor
import com.yy.yinfu.crossplatform.api.ICrossPlatformPassagewayService
import com.yy.yinfu.crossplatform.flutter.FlutterActivity
import com.yy.yinfu.home.find.bean.FindEntity
import com.yy.yinfu.home.home.MainActivity
import com.yy.yinfu.home.home.fragment.main.FindFragment
import com.yy.yinfu.home.personalworks.PersonalProductsActivity
import com.yy.yinfu.home.personalworks.PersonalProductsFragmentViewModel
import com.yy.yinfu.home.search.activity.SearchActivity
import com.yy.yinfu.launcher.Launcher
import com.yy.yinfu.room.RoomActivity
import com.yy.yinfu.utils.network.NetworkMonitor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AuthModel
import tv.athena.core.service.ServiceManager
import java.time.Duration

/** The home list, the Find tab, the sing products, the follow native method and the network refresh. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StandIns.server
        }
    }

    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup() runs create, start and resume and makes the activity visible, so its views are laid
     * out and can be found.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The end-of-list text is matched by its content among the shown views that have no id; the
     * safe cast skips views that are not TextViews.
     */
    private fun noMoreData(root: android.view.View) = shown(root, android.view.View.NO_ID).any { (it as? TextView)?.text == "没有更多数据了" }

    @Test
    fun homeListBannersMoreToTheEndAndARoom() {
        StandIns.login("13600000001")
        val main = main()
        val list = main.findViewById<RecyclerView>(R.id.home_list)
        // The first load must give ten rows, and scrolling must then load the rest.
        waitFor("home list") { list.adapter!!.itemCount == 10 }
        assertEquals(2, shown(main.window.decorView, R.id.home_banner).size)
        // Each poll swipes up once and then looks for the end text, so further pages keep loading
        // until the list reports there is no more.
        waitFor("the end", 30) {
            Launcher.App.swipe(list, "up")
            noMoreData(main.window.decorView)
        }
        // At the end the adapter holds one row per seeded chat room, which proves every page was
        // loaded.
        assertEquals(StandIns.accounts.chatRooms.size, list.adapter!!.itemCount)
        shown(list, R.id.root_view).first().performClick()
        // nextStartedActivity removes the intent it returns, so this check reads the row click's
        // RoomActivity intent and the next one reads the banner click's SearchActivity intent.
        assertEquals(RoomActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        shown(main.window.decorView, R.id.home_banner).first().performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun findTabFollowChangesTheRowAndTheNetworkComingUpRefreshes() {
        StandIns.login("13600000002")
        val main = main()
        main.findViewById<android.view.View>(R.id.tab_friend).performClick()
        // The tab click must have added FindFragment under the tag friend, otherwise the cast
        // fails.
        val find = main.supportFragmentManager.findFragmentByTag("friend") as FindFragment
        waitFor("friends tab") { shown(main.window.decorView, R.id.tv_name).any { (it as TextView).text == "王老师" } }
        rowButton(main.window.decorView, "王老师").performClick()
        // The button text changes only after the server answers, and the follow of 10003 is then
        // confirmed in StandIns.accounts.
        waitFor("followed") { rowButton(main.window.decorView, "王老师").text == "已关注" }
        assertEquals(1, StandIns.accounts.followState(AuthModel.getUid(), 10003))

        // The one-second idle runs delayed main-looper work before the network state is changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // the monitor is registered with the first app of the test run: the change is handed to it
        NetworkMonitor.instance().onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The refresh is seen in the view model's data as a followed-user entry for 10003, the
        // user followed above.
        waitFor("refresh") { find.viewModel.dataList.any { it is FindEntity.FollowedusersBean && it.uid == "10003" } }
    }

    @Test
    fun singProductsPagePlaysAndItsButtonsAct() {
        StandIns.login("13600000003")
        Launcher.App.installMediaPlayer()
        val page = Robolectric.buildActivity(PersonalProductsActivity::class.java,
            Intent(app, PersonalProductsActivity::class.java).putExtra("jsonParam", """{"uid":10002}""")).setup().get()
        // Fetched with the activity as owner, so this is the activity-scoped instance whose
        // players and results the asserts read.
        val viewModel = ViewModelProviders.of(page).get(PersonalProductsFragmentViewModel::class.java)
        waitFor("product") { shown(page.window.decorView, R.id.tv_products_title).any { (it as TextView).text == "青花瓷" } }
        // 200 ms of looper time lets playback start before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(viewModel.players.single().isPlaying)
        // played to its end, played again and paused
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val control = shown(page.window.decorView, R.id.btn_audio_control).single()
        control.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        control.performClick()
        assertFalse(viewModel.players.single().isPlaying)

        val follow = shown(page.window.decorView, R.id.btn_follow).single() as TextView
        follow.performClick()
        waitFor("followed") { follow.text == "已关注" }
        assertEquals(1, StandIns.accounts.followState(AuthModel.getUid(), 10002))
        shown(page.window.decorView, R.id.btn_send_flower).single().performClick()
        // Only the arrival of an answer is checked, not its content.
        waitFor("flower answer") { viewModel.sendFlowerResult.value != null }
        shown(page.window.decorView, R.id.btn_share).single().performClick()
        // Polls the framework fragment manager, not the support one, for the share dialog.
        waitFor("share dialog") { page.fragmentManager.fragments.isNotEmpty() }
    }

    @Test
    fun flutterPageFollowsAndHearsTheFollow() {
        StandIns.login("13600000004")
        ServiceManager.getService(ICrossPlatformPassagewayService::class.java)!!.toFlutterActivity(null, null, "personPage", "{}")
        // toFlutterActivity only recorded an intent, and building FlutterActivity from it runs the
        // page.
        val page = Robolectric.buildActivity(FlutterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val view = Launcher.App.find(page.window.decorView, FlutterView::class.java)
        var answer: Any? = null
        // Calls data_follow for uid 10008 with action 1. The Result only stores a success value
        // and ignores errors, so the asserts below carry the check.
        view.pluginRegistry.registrarFor("").messenger().invokeMethod("com.yy.yinfu.crossplatform.flutter/flutter_to_native",
            MethodCall("data_follow", """{"uid":10008,"action":1}"""), object : MethodChannel.Result {
                override fun success(result: Any?) { answer = result }
                override fun error(code: String?, message: String?, details: Any?) {}
                override fun notImplemented() {}
            })
        // The follow event is seen through the FlutterView's contentDescription, which must name
        // UCGenerallyPassageway-follow.
        waitFor("event") { view.contentDescription.contains("UCGenerallyPassageway-follow") }
        assertTrue(answer.toString().contains("\"code\":\"0\""))
        assertEquals(1, StandIns.accounts.followState(AuthModel.getUid(), 10008))
        // a page opened by a link that names its route but no route data
        Robolectric.buildActivity(FlutterActivity::class.java,
            Intent().putExtra(ARouter.RAW_URI, "yfmobile://yinfu/Flutter/FlutterActivity?route=home")).setup()
    }
}
