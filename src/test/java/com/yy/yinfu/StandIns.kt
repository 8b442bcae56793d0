/*
 * Starts the test servers once per JVM and points the app at them through system properties.
 * Service servers share one socket server and one Accounts, so tests change server state by
 * editing accounts. Helpers drive Robolectric time: waitFor idles the main looper against a
 * real-time deadline, while until moves the virtual clock forward. Further helpers read server
 * logs and the view tree and perform a phone login through the real login screen.
 */
package com.yy.yinfu

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.EditText
import com.yy.yinfu.login.R
import com.yy.yinfu.livescaffold.LiveWorker
import com.yy.yinfu.livescaffold.sync.SyncExecutor
import com.yy.yinfu.login.activity.LoginActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import standin.Accounts
import standin.ApiServer
import standin.ChatRoomServer
import standin.FlowerServer
import standin.FollowServer
import standin.LoginServer
import standin.MikeServer
import standin.MvServer
import standin.RoomServer
import standin.ServiceServer
import standin.SongServer
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.time.Duration

/** The servers' stand-ins, started once and pointed at by the app's settings, as the launcher does. */
object StandIns {
    /**
     * Shared state that every server reads; tests edit it directly, for example configs and
     * chat-room props.
     */
    val accounts = Accounts()
    /**
     * Port 0 lets the system pick a free port, which port() then reports. The login, room and song
     * servers attach to it and are kept only for their side effects.
     */
    val server = ServiceServer(0).also {
        LoginServer(it, accounts)
        RoomServer(it, accounts)
        SongServer(it, accounts)
    }
    val chatRooms = ChatRoomServer(server, accounts)
    val follow = FollowServer(server, accounts)
    val mikes = MikeServer(server, accounts).also {
        // Leaving a chat room is forwarded to the mike server's left handler.
        chatRooms.onLeave(it::left)
        MvServer(server, accounts, it)
    }
    val flowers = FlowerServer(server, accounts)
    /**
     * The HTTP API server, also on a system-chosen port.
     */
    private val api = ApiServer(0, accounts)

    /**
     * Runs on first access to StandIns; the app reads these properties, so tests must touch
     * StandIns before the app starts its connections.
     */
    init {
        System.setProperty("yinfu.svc.server", "127.0.0.1:${server.port()}")
        System.setProperty("yinfu.api.server", api.url())
    }

    /** Lets the device's time pass, 50 ms a step, until the condition holds. */
    fun until(what: String, condition: () -> Boolean) {
        for (step in 0..200) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** LiveWorker's sync loop lives as long as the process; Robolectric empties every looper after a test. */
    fun keepSyncLoop() {
        // Reads the private static mSync field by reflection.
        val sync = LiveWorker::class.java.getDeclaredField("mSync").apply { isAccessible = true }.get(null) as SyncExecutor
        // Reading mHandler throws until the loop has set it up, so runCatching retries until the
        // read succeeds.
        until("sync loop") { runCatching { sync.mHandler }.isSuccess }
        // Re-posts message 1 only when none is pending, so the loop does not end up with two
        // copies.
        if (!sync.mHandler.hasMessages(1)) sync.mHandler.sendEmptyMessage(1)
    }

    /** Runs the main looper until condition holds (5 s at most, or the seconds given). */
    fun waitFor(what: String, seconds: Long = 5, condition: () -> Boolean) {
        // The deadline is real time, while idle() runs only tasks already due, without moving the
        // virtual clock.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            // Fails the test on timeout, with what in the message.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * True when any log message under tag contains text as a substring.
     */
    fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { text in it.msg }

    /** This test's app has connected (the channel of an earlier test's app may still be reported). */
    fun connected() = waitFor("connection") { logged("TransmitService", "onServiceStateEvent code = CONNECTED") }

    /** Asks for a code for phone on a login screen; the code is read where a person reads it, in the server's log. */
    fun requestCode(login: Activity, phone: String): String {
        // Copies System.err into log while still writing to the original stream, so the output
        // stays visible.
        val log = ByteArrayOutputStream()
        val err = System.err
        System.setErr(PrintStream(object : OutputStream() {
            override fun write(b: Int) {
                log.write(b)
                err.write(b)
            }
        }, true))
        // The finally block restores System.err even when the toast never appears.
        try {
            login.findViewById<EditText>(R.id.phone_number).setText(phone)
            login.findViewById<View>(R.id.get_verification_code).performClick()
            // Waits for the toast that names the phone number, which is shown once the request has
            // been sent.
            waitFor("code") { ShadowToast.showedToast("已向${phone}发送验证码") }
        } finally {
            System.setErr(err)
        }
        // Pulls the digits the server printed after the +86 number; the !! fails the test when no
        // code line was logged.
        return Regex("SMS code for \\+86 $phone: (\\d+)").find(log.toString())!!.groupValues[1]
    }

    /** The shown views with that id under root, in the order a person reads them. */
    fun shown(root: View, id: Int): List<View> = if (root.visibility != View.VISIBLE) emptyList() else
        (if (root.id == id) listOf(root) else emptyList()) +
            (0 until ((root as? ViewGroup)?.childCount ?: 0)).flatMap { shown((root as ViewGroup).getChildAt(it), id) }

    /** The button of the list row that shows name. */
    fun rowButton(root: View, name: String): TextView = shown(root, com.yy.yinfu.home.R.id.root_view)
        .first { it.findViewById<TextView>(com.yy.yinfu.home.R.id.tv_name)?.text == name }
        .findViewById(com.yy.yinfu.home.R.id.tv_right_btn)

    /** Logs phone in on the login screen, as a person does. */
    fun login(phone: String) {
        // Waits for the connection first, because requesting the code needs the server.
        connected()
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = controller.get()
        login.findViewById<View>(R.id.to_phone_login).performClick()
        login.findViewById<EditText>(R.id.verification_code).setText(requestCode(login, phone))
        login.findViewById<View>(R.id.phone_login).performClick()
        // A successful login finishes the activity; destroying the controller afterwards releases
        // it before the next step.
        waitFor("login") { login.isFinishing }
        controller.pause().stop().destroy()
    }
}
