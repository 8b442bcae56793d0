/*
 * Checks the share flow from a Flutter page to the WeChat share target, and the lookup of a share
 * resource. The first test calls the page's flutter_to_native channel with a JSON payload and
 * idles the main looper, then clicks the WeChat row of the dialog. It builds ShareActivity from
 * the intent that click started and resolves the intent ShareActivity starts for a result to an
 * installed activity. That activity's result code is fed back, after which the payload's success
 * toast must show and ShareActivity must finish. The second test logs in and waits for
 * IShareService's callback.
 */
package com.yy.yinfu.common

import android.content.Intent
import android.os.Looper
import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.waitFor
import com.yy.yinfu.common.api.share.IShareService
import com.yy.yinfu.common.share.ShareActivity
import com.yy.yinfu.crossplatform.flutter.FlutterActivity
import com.yy.yinfu.launcher.Launcher
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import org.junit.Assert.assertEquals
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
import standin.ShareTargetActivity
import tv.athena.core.service.ServiceManager

/** A page's share dialog, the share to WeChat through its app's stand-in, and the share resource. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            // Read only so that StandIns initialises before the tests.
            StandIns.server
        }
    }

    @Test
    fun pageSharesToWeChatFriendsAndTheAnswerComesBack() {
        val app = RuntimeEnvironment.getApplication()
        Launcher.App.installSignInApps(app)
        val page = Robolectric.buildActivity(FlutterActivity::class.java, Intent().putExtra("route", "songs")).setup().get()
        val channel = "com.yy.yinfu.crossplatform.flutter/flutter_to_native"
        val json = """{"title":"来听我唱歌","url":"http://www.app.example/song/1","imageUrl":"http://cdn.app.example/1.png","successToast":"分享成功"}"""
        // The Result throws on error or notImplemented, so a failing or missing handler for
        // ui_showShareDialog surfaces as an AssertionError.
        Launcher.App.find(page.window.decorView, FlutterView::class.java).pluginRegistry.registrarFor(channel).messenger().invokeMethod(channel, MethodCall("ui_showShareDialog", json),
            object : MethodChannel.Result {
                override fun success(result: Any?) {}
                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorMessage)
                override fun notImplemented() = throw AssertionError("not implemented")
            })
        // Runs the queued main-looper work; the next line expects the dialog to exist by then.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.ll_share_wechat).performClick()

        // The click only recorded an intent, and building ShareActivity from it is what runs that
        // screen.
        val shareActivity = Robolectric.buildActivity(ShareActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val asked = shadowOf(shareActivity).nextStartedActivityForResult.intent
        assertEquals("com.tencent.mm", asked.`package`)
        assertEquals("WECHAT_FRIENDS", asked.getStringExtra("target"))
        assertEquals("来听我唱歌", asked.getStringExtra("title"))
        assertEquals("http://www.app.example/song/1", asked.getStringExtra("url"))
        val target = app.packageManager.resolveActivity(asked, 0)!!.activityInfo
        // The !! fails the test when no installed activity answers the asked intent; setting its
        // class name lets Robolectric build exactly that activity.
        val shared = Robolectric.buildActivity(ShareTargetActivity::class.java, Intent(asked).setClassName(target.packageName, target.name)).setup().get()
        // receiveResult hands ShareTargetActivity's result code to ShareActivity's
        // onActivityResult, with no data intent.
        shadowOf(shareActivity).receiveResult(asked, shadowOf(shared).resultCode, null)
        assertTrue(ShadowToast.showedToast("分享成功"))
        assertTrue(shareActivity.isFinishing)
    }

    @Test
    fun shareResourceComesFromTheServer() {
        StandIns.login("13600000010")
        var resource: String? = null
        // The value comes through the callback rather than a return value, so resource is polled
        // until it has been set.
        ServiceManager.getService(IShareService::class.java)!!.getShareResource("songShare") { resource = it }
        waitFor("resource") { resource != null }
        assertEquals("http://www.app.example/share/song", resource)
    }
}
