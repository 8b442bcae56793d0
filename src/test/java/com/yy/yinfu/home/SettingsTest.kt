/*
 * Checks the settings screens and the env screen by clicking views and reading what they start or
 * show. Started screens are read one at a time through started(), which takes the next intent the
 * application recorded, so each check must come right after the click that caused it. Teenager
 * mode is checked across two TeenagerActivity instances, and the first is destroyed after its
 * button is clicked. Logout goes through a confirm dialog. It must start LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TASK, end the login and finish the settings screen.
 */
package com.yy.yinfu.home

import android.content.Intent
import android.widget.TextView
import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.shown
import com.yy.yinfu.StandIns.waitFor
import com.yy.yinfu.common.feedback.FeedbackActivity
import com.yy.yinfu.crossplatform.flutter.FlutterActivity
import com.yy.yinfu.crossplatform.web.GenerallyWebActivity
import com.yy.yinfu.home.env.EnvActivity
import com.yy.yinfu.home.setting.AboutActivity
import com.yy.yinfu.home.setting.SettingActivity
import com.yy.yinfu.home.setting.SongUploadActivity
import com.yy.yinfu.home.setting.TeenagerActivity
import com.yy.yinfu.login.activity.LoginActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AuthModel

/** Settings, about, song upload, feedback, teenager mode, logout; the env screen's actions. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StandIns.server
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun settingsOpenTheirScreensKeepTeenagerModeAndLogOut() {
        StandIns.login("13600000031")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val rows = shown(settings.window.decorView, R.id.setting_title)
        assertEquals(listOf("歌曲上传", "意见反馈", "关于我们"), rows.map { (it as TextView).text })
        listOf(SongUploadActivity::class.java, FeedbackActivity::class.java, AboutActivity::class.java).forEachIndexed { i, screen ->
            (rows[i].parent.parent as android.view.View).performClick()
            assertEquals(screen.name, started().component!!.className)
        }

        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<android.view.View>(R.id.tv_privacy_policy_click).performClick()
        // The target class and the url extra are both checked on one started intent, because
        // started() consumes each intent it returns.
        assertEquals("https://app.example/web/yinsi.html", started().also {
            assertEquals(GenerallyWebActivity::class.java.name, it.component!!.className) }.getStringExtra("url"))
        about.findViewById<android.view.View>(R.id.tv_clause_service_click).performClick()
        assertEquals("https://app.example/web/eula.html", started().getStringExtra("url"))

        val teenager = Robolectric.buildActivity(TeenagerActivity::class.java).setup()
        teenager.get().findViewById<TextView>(R.id.teenager_button).performClick()
        // The first screen is destroyed and a new one is built, which checks that the state left
        // by the click outlives the activity instance.
        teenager.pause().stop().destroy()
        assertEquals("开启青少年模式", Robolectric.buildActivity(TeenagerActivity::class.java).setup().get()
            .findViewById<TextView>(R.id.teenager_button).text)

        settings.findViewById<android.view.View>(R.id.setting_logout_button).performClick()
        waitFor("confirm") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.yy.yinfu.uilib.R.id.tv_ok).performClick()
        val login = started()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Masking with the flag tests only that bit, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        waitFor("logged out") { !AuthModel.isLogined() }
        assertTrue(settings.isFinishing)
    }

    @Test
    fun envScreenActionsRun() {
        // Runs without a login, unlike the other test.
        val env = Robolectric.buildActivity(EnvActivity::class.java).setup().get()
        env.findViewById<android.view.View>(R.id.env_action_sheet).performClick()
        waitFor("action sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Index 1 picks the second other-button, and the toast it shows ends in 2.
        shown(ShadowDialog.getLatestDialog().window!!.decorView, com.yy.yinfu.uilib.R.id.yf_actionsheet_otherbutton)[1].performClick()
        assertTrue(ShadowToast.showedToast("点击了2"))
        env.findViewById<TextView>(R.id.env_route).text = "personPage"
        env.findViewById<android.view.View>(R.id.env_flutter).performClick()
        val page = started()
        assertEquals(FlutterActivity::class.java.name, page.component!!.className)
        assertEquals("personPage", page.getStringExtra("route"))
        env.findViewById<android.view.View>(R.id.env_invite).performClick()
        // The alert is recognised by its confirm text with the 5 in brackets. No OnConfirmListener
        // toast may show, because the button is never clicked.
        waitFor("invite alert") { ShadowDialog.getLatestDialog().findViewById<TextView>(com.yy.yinfu.uilib.R.id.tv_ok)?.text == "接受（5）" }
        assertFalse(ShadowToast.showedToast("OnConfirmListener"))
    }
}
