/*
 * Robolectric tests drive LoginActivity with taps and typed text against the StandIns server, then
 * check AuthModel, the toasts shown and the activities started next. Each test gets its own lazily
 * built login screen, and closeLogin tears it down only if the test touched it, so the
 * stored-login test never builds one. phoneLogin runs connect, code request, typing and login tap
 * in that order and waits for the screen to finish, which gives logout and kick-out their starting
 * state. Every wait goes through StandIns.waitFor with a label and a condition.
 */
package com.yy.yinfu.login

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.tencent.mmkv.MMKV
import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.connected
import com.yy.yinfu.StandIns.waitFor
import com.yy.yinfu.crossplatform.flutter.FlutterActivity
import com.yy.yinfu.home.home.MainActivity
import com.yy.yinfu.launcher.Launcher
import com.yy.yinfu.login.activity.LoginActivity
import com.yy.yinfu.login.api.ILoginService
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.SignInActivity
import tv.athena.auth.api.AuthModel
import tv.athena.auth.impl.AuthModelImpl
import tv.athena.core.service.ServiceManager
import tv.athena.thirdparty.api.ThirdPartyProduct
import java.time.Duration

/** Phone and WeChat login, logout, kick-out and the login SDK's error paths, from the login screen to the servers' stand-ins. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            // The value is read and dropped; only the access matters, so the server is in place
            // before the first test of the class.
            StandIns.server
        }
    }

    /**
     * Kept as a Lazy rather than delegated so closeLogin can ask isInitialized(); login delegates
     * to it, so the first tap or lookup builds and sets up the screen.
     */
    private val controller = lazy { Robolectric.buildActivity(LoginActivity::class.java).setup() }
    private val login by lazy { controller.value.get() }

    @After
    fun closeLogin() {
        // Without the isInitialized check, reading controller.value here would build a login
        // screen just to destroy it.
        if (controller.isInitialized()) controller.value.pause().stop().destroy()
    }

    private fun tap(id: Int) = login.findViewById<View>(id).performClick()

    private fun type(id: Int, text: String) = login.findViewById<EditText>(id).setText(text)

    /**
     * The code StandIns hands back for this number is what the tests type as the verification
     * code.
     */
    private fun requestCode(phone: String) = StandIns.requestCode(login, phone)

    private fun phoneLogin(phone: String) {
        // connected() comes first so the code request and the login reach the server.
        connected()
        tap(R.id.to_phone_login)
        type(R.id.verification_code, requestCode(phone))
        tap(R.id.phone_login)
        waitFor("login") { login.isFinishing }
    }

    @Test
    fun phoneLoginWithTheSmsCode() {
        connected()
        tap(R.id.to_phone_login)
        type(R.id.verification_code, requestCode("13812345678"))
        // The field groups the 11 digits 3-4-4, so 13812345678 reads "138 1234 5678".
        assertEquals("138 1234 5678", login.findViewById<EditText>(R.id.phone_number).text.toString())
        // Appending a space to the full number leaves the text unchanged: the field takes no more
        // characters.
        login.findViewById<EditText>(R.id.phone_number).text.append(" ")
        assertEquals("138 1234 5678", login.findViewById<EditText>(R.id.phone_number).text.toString())
        // Two seconds of main-looper time advance the resend countdown, so the button reads 58S.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("58S", login.findViewById<Button>(R.id.get_verification_code).text)
        tap(R.id.phone_login)
        waitFor("login") { login.isFinishing }
        assertTrue(AuthModel.isLogined())
        assertTrue(ShadowToast.showedToast("登录成功"))
        // a new user goes on to the profile page, over the main screen
        val profile = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // nextStartedActivity takes started intents one at a time in start order, so the profile
        // page must be read before MainActivity.
        assertEquals(FlutterActivity::class.java.name, profile.component!!.className)
        assertEquals("personEdit", profile.getStringExtra("route"))
        assertEquals(MainActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun emptyNumberIsRefusedAndWrongCodeShowsTheFeedbackToast() {
        connected()
        tap(R.id.to_phone_login)
        tap(R.id.get_verification_code)
        // With no number typed, the code button only shows the 11-digit toast.
        assertTrue(ShadowToast.showedToast("请输入11位有效的手机号"))
        val code = requestCode("13900000001")
        // Types a code that surely differs from the real one: 1111 unless the real code is 1111,
        // then 2222.
        type(R.id.verification_code, if (code == "1111") "2222" else "1111")
        tap(R.id.phone_login)
        // The failure toast has a custom view, so its TextView text is checked; getLatestToast may
        // be null until it shows.
        waitFor("failure") { (ShadowToast.getLatestToast()?.view as? TextView)?.text?.contains("给我们一个反馈") == true }
        assertFalse(login.isFinishing)
        assertFalse(AuthModel.isLogined())
    }

    @Test
    fun weChatSignInLogsInAndAbsentQqIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        Launcher.App.installSignInApps(app)
        // Removing the QQ package after installing the sign-in apps sends the QQ tap down its
        // not-installed branch while WeChat stays installed.
        shadowOf(app.packageManager).removePackage("com.tencent.mobileqq")
        connected()
        tap(R.id.qq_login)
        assertTrue(ShadowToast.showedToast("你暂未安装QQ，请使用其它方式登录"))

        tap(R.id.wechat_login)
        // The intent the login screen started for a result is resolved to the installed sign-in
        // app, built as SignInActivity under that component, and its result code and intent are
        // handed back to the login screen.
        val asked = shadowOf(login).nextStartedActivityForResult.intent
        val target = app.packageManager.resolveActivity(asked, 0)!!.activityInfo
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, Intent(asked).setClassName(target.packageName, target.name)).setup().get()
        shadowOf(login).receiveResult(asked, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        waitFor("login") { login.isFinishing }
        assertEquals(ThirdPartyProduct.WECHAT, AuthModel.getAccountInfo().thirdPartyProduct)
    }

    @Test
    fun logoutEndsTheLogin() {
        phoneLogin("13700000002")
        val uid = AuthModel.getUid()
        ServiceManager.getService(ILoginService::class.java)!!.logout()
        waitFor("logout") { StandIns.logged("LoginService", "LogoutEvent") }
        assertFalse(AuthModel.isLogined())
        // lastUid still gives the logged-out user's uid.
        assertEquals(uid, AuthModel.lastUid())
    }

    @Test
    fun kickOutByTheServerReturnsToTheLoginScreen() {
        phoneLogin("13700000003")
        val uid = AuthModel.getUid()
        // The server can only unbind a uid once AuthImpl has logged it bound.
        waitFor("bind") { StandIns.logged("AuthImpl", "bound $uid") }
        StandIns.server.forceUnbind(uid, null, 1, "logged in on another device")
        waitFor("kick-out") { ShadowToast.showedToast("你的账号已在其它地方登录") }
        assertFalse(AuthModel.isLogined())
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Masks the flags so only the CLEAR_TASK bit is compared; other flags may be set too.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    /** No screen here: the stored login is in place before the connection comes up. */
    @Test
    fun storedLoginWithoutCreditIsLoggedOut() {
        // Writing a uid under AuthModelImpl.UID alone makes isLogined true; with no credit kept,
        // the credit login after connecting fails and logs the user out.
        MMKV.defaultMMKV().putLong(AuthModelImpl.UID, 555)
        assertTrue(AuthModel.isLogined())
        connected()
        waitFor("credit login") { !AuthModel.isLogined() }
    }
}
