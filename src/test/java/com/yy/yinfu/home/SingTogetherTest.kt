/*
 * Logs in as the seeded user 10001, sends an invite with the friend tab's row button and waits for
 * the sent toast. It then calls StandIns.follow.invite(10005, 10001). The alert must show the
 * expected title and the confirm text with the 5. Accepting must give the success toast and later
 * a log line of the invite reply carrying type 4.
 */
package com.yy.yinfu.home

import android.widget.TextView
import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.rowButton
import com.yy.yinfu.StandIns.shown
import com.yy.yinfu.StandIns.waitFor
import com.yy.yinfu.home.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Inviting a friend, and answering another user's invite. */
@RunWith(RobolectricTestRunner::class)
class SingTogetherTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StandIns.server
        }
    }

    /** The seeded user 10001, who has a room and an online friend 10002. */
    @Test
    fun inviteIsRelayedAndAnAcceptedInviteCallsIntoTheRoom() {
        StandIns.login("13800010001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.tab_friend).performClick()
        waitFor("friends") { shown(main.window.decorView, R.id.tv_name).any { (it as TextView).text == "小红" } }
        rowButton(main.window.decorView, "小红").performClick()
        waitFor("invite sent") { ShadowToast.showedToast("已成功向小红发起约唱") }

        StandIns.follow.invite(10005, 10001)
        // Waits on the title text, so only the invite alert, and not an earlier dialog, ends the
        // wait.
        waitFor("invite alert") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(com.yy.yinfu.uilib.R.id.tv_title)?.text == "小刚" }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("接受（5）", dialog.findViewById<TextView>(com.yy.yinfu.uilib.R.id.tv_ok).text)
        dialog.findViewById<TextView>(com.yy.yinfu.uilib.R.id.tv_ok).performClick()
        waitFor("answered") { ShadowToast.showedToast("操作成功") }
        // The final step is seen only in ShadowLog, as a message that contains both the fixed
        // marker text and type: 4.
        waitFor("into the room") { ShadowLog.getLogs().any { "约唱单播回包" in it.msg && "type: 4" in it.msg } }
    }
}
