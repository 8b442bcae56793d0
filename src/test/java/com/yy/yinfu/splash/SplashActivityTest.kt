/*
 * Checks where SplashActivity sends the user under Robolectric. With permissions granted, it goes
 * to LoginActivity when no uid is stored; with a uid in MMKV, it opens the page a deep link names
 * and then MainActivity. Without permissions, it asks for them at most once and goes on after the
 * answer. The class hooks remove the system property yinfu.svc.server for all its tests and put
 * the old value back afterwards. Each test moves the main looper 1.5 s on before it looks for the
 * next screen.
 */
package com.yy.yinfu.splash

import com.yy.yinfu.splash.util.PermissionHelper
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.tencent.mmkv.MMKV
import com.yy.yinfu.crossplatform.web.GenerallyWebActivity
import com.yy.yinfu.home.home.MainActivity
import com.yy.yinfu.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.impl.AuthModelImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    companion object {
        /**
         * The property's value before the class ran; it is null when the property was unset, and
         * then nothing is put back.
         */
        private var server: String? = null

        /** No long connection here: a stored login without a credit is signed out once one comes up. */
        @BeforeClass
        @JvmStatic
        fun noServer() {
            // clearProperty returns the removed value.
            server = System.clearProperty("yinfu.svc.server")
        }

        @AfterClass
        @JvmStatic
        fun restoreServer() {
            server?.let { System.setProperty("yinfu.svc.server", it) }
        }
    }

    /**
     * Spreads the helper's array into the vararg.
     */
    private fun grantPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        *PermissionHelper.permissions
    )

    @Test
    fun loggedOutGoesToLogin() {
        grantPermissions()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The main looper is paused under Robolectric, so this runs what is posted within 1.5 s;
        // the routing happens then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun loggedInGoesToMainAndForwardsDeepLink() {
        grantPermissions()
        // A uid stored under AuthModelImpl.UID is what makes the splash see a login here.
        MMKV.defaultMMKV().putLong(AuthModelImpl.UID, 1001)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("yfmobile://yinfu/WebPage/GenerallyWebActivity?url=x"))
        Robolectric.buildActivity(SplashActivity::class.java, link).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // nextStartedActivity takes from the application's queue in order: first the linked page,
        // then MainActivity.
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(GenerallyWebActivity::class.java.name, page.component!!.className)
        // The link's query parameter url becomes the extra url.
        assertEquals("x", page.getStringExtra("url"))
        assertEquals(MainActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun permissionsAskedAtMostOnceADayAndAnswerGoesOn() {
        // No permissions are granted, so the splash requests them while it is set up.
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(first).lastRequestedPermission
        assertNotNull(request)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // The splash waits for the answer rather than going on after the delay.
        assertFalse(first.isFinishing)
        // -1 is PackageManager.PERMISSION_DENIED, given for each of three permissions; denying
        // them still lets the splash go on and finish.
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1, -1))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(first.isFinishing)

        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // A second launch in the same test asks for nothing, yet still finishes after the delay.
        assertNull(shadowOf(second).lastRequestedPermission)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(second.isFinishing)
    }
}
