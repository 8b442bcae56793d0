/*
 * Opens GenerallyWebActivity on a URL and then drives its JavaScript bridge directly instead of
 * from script. Each bridge.invoke is followed by idling the main looper. The answer is then read
 * back as the last javascript: URL the WebView loaded, so every assertion checks the text of that
 * callback URL. The cases are user info carrying the logged-in uid, a not-found answer for an
 * unknown method, an error for text that is not JSON, and a refusal from the image picker.
 */
package com.yy.yinfu.crossplatform

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.yy.yinfu.StandIns
import com.yy.yinfu.crossplatform.web.GenerallyWebActivity
import com.yy.yinfu.crossplatform.web.WebJsBridge
import com.yy.yinfu.launcher.Launcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AuthModel

/** The web page host and its script's calls of the native methods. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StandIns.server
        }
    }

    @Test
    fun pageLoadsAndItsScriptReachesTheNativeMethods() {
        StandIns.login("13600000020")
        val controller = Robolectric.buildActivity(GenerallyWebActivity::class.java,
            Intent().putExtra("url", "http://www.app.example/page")).create()
        val web = Launcher.App.find(controller.get().window.decorView, WebView::class.java)
        // The URL is already loaded after create(), before start and resume run.
        assertEquals("http://www.app.example/page", shadowOf(web).lastLoadedUrl)
        controller.start().resume()
        // The bridge is looked up by the name it was registered under, and the cast fails if that
        // object is not a WebJsBridge.
        val bridge = shadowOf(web).getJavascriptInterface("JavaScriptInterface") as WebJsBridge

        bridge.invoke("data", "getUserInfo", "{}", "cb")
        // Idling runs the queued main-looper work before lastLoadedUrl is read.
        shadowOf(Looper.getMainLooper()).idle()
        val answer = shadowOf(web).lastLoadedUrl
        assertTrue(answer, answer.startsWith("javascript:try{window.YYApiCore.invokeWebMethod('cb',{"))
        assertTrue(answer, answer.contains("\"uid\":${AuthModel.getUid()}"))

        bridge.invoke("data", "unknown", "{}", "cb")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(web).lastLoadedUrl.contains("""{"code":"1","msg":"not found data_unknown method","data":""}"""))
        // a failing method answers its code and message, and a picker without the permissions answers at once
        bridge.invoke("ui", "goto", "no json", "cb")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(web).lastLoadedUrl.contains("""{"code":"1","msg":"goto,Throwable:"""))
        bridge.invoke("ui", "openImagePicker", "{}", "cb")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(web).lastLoadedUrl.contains("""{"code":"1","msg":"no permission","data":""}"""))
    }
}
