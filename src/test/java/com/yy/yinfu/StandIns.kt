package com.yy.yinfu

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.Accounts
import standin.ApiServer
import standin.ChatRoomServer
import standin.LoginServer
import standin.ServiceServer

/** The servers' stand-ins, started once and pointed at by the app's settings, as the launcher does. */
object StandIns {
    val accounts = Accounts()
    val server = ServiceServer(0).also { LoginServer(it, accounts) }
    val chatRooms = ChatRoomServer(server, accounts)
    private val api = ApiServer(0, accounts)

    init {
        System.setProperty("yinfu.svc.server", "127.0.0.1:${server.port()}")
        System.setProperty("yinfu.api.server", api.url())
    }

    /** Runs the main looper until condition holds (5 s at most). */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { text in it.msg }

    /** This test's app has connected (the channel of an earlier test's app may still be reported). */
    fun connected() = waitFor("connection") { logged("TransmitService", "onServiceStateEvent code = CONNECTED") }
}
