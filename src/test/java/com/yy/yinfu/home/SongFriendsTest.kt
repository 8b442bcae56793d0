/*
 * Logs in a new user, follows 10002 and 10005 through IFollowService and writes two followed rooms
 * straight into StandIns.accounts, then checks both list screens. The friend list must show the
 * two followed users in order and reach its end after one swipe. Clicking a friend's row button
 * must drop the follow of 10002. The room list must show both rooms and remove the row whose
 * button is clicked.
 */
package com.yy.yinfu.home

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.rowButton
import com.yy.yinfu.StandIns.shown
import com.yy.yinfu.StandIns.waitFor
import com.yy.yinfu.home.find.activity.MyRoomActivity
import com.yy.yinfu.home.find.activity.MySongFriendActivity
import com.yy.yinfu.launcher.Launcher
import com.yy.yinfu.usercenter.api.IFollowService
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.athena.auth.api.AuthModel
import tv.athena.core.service.ServiceManager
import java.util.concurrent.ConcurrentHashMap

/** The song friends and the followed rooms, to the end of their pages, and unfollowing. */
@RunWith(RobolectricTestRunner::class)
class SongFriendsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StandIns.server
        }
    }

    @Test
    fun songFriendsAndFollowedRoomsPageAndUnfollow() {
        StandIns.login("13600000021")
        val uid = AuthModel.getUid()
        ServiceManager.getService(IFollowService::class.java)!!.follow(10002L)
        ServiceManager.getService(IFollowService::class.java)!!.follow(10005L)
        // Only the second follow is awaited before the screens load.
        waitFor("follows") { StandIns.accounts.followState(uid, 10005) == 1 }
        // Replaces the user's followed rooms with a concurrent set holding rooms 101 and 102, the
        // two rows the room screen must show.
        StandIns.accounts.followedRooms[uid] = ConcurrentHashMap.newKeySet<Long>().apply { addAll(listOf(101L, 102L)) }

        val friends = Robolectric.buildActivity(MySongFriendActivity::class.java).setup().get()
        val root = friends.window.decorView
        waitFor("friends") { shown(root, R.id.tv_name).map { (it as TextView).text } == listOf("小红", "小刚") }
        Launcher.App.swipe(friends.findViewById<RecyclerView>(R.id.rcList), "up")
        waitFor("the end") { shown(root, android.view.View.NO_ID).any { (it as? TextView)?.text == "没有更多数据了" } }
        rowButton(root, "小红").performClick()
        waitFor("unfollowed") { rowButton(root, "小红").text == "关注" }
        assertEquals(0, StandIns.accounts.followState(uid, 10002))

        val rooms = Robolectric.buildActivity(MyRoomActivity::class.java).setup().get()
        waitFor("rooms") { shown(rooms.window.decorView, R.id.tv_name).size == 2 }
        rowButton(rooms.window.decorView, "小明的歌房").performClick()
        // The friend row stays with its button text changed, while the room row disappears after
        // unfollowing.
        waitFor("row gone") { shown(rooms.window.decorView, R.id.tv_name).map { (it as TextView).text } == listOf("小红的歌房") }
    }
}
