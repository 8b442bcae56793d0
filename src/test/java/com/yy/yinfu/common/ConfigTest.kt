/*
 * Checks the unified config center and the AppConfig key/value store against the config data held
 * in StandIns.accounts. The first test subscribes to a subject, then drives requests and counts
 * success log lines to know when each answer has arrived. The second test breaks the API address
 * to force a failed pull, then advances the clock until the retry delivers the key.
 */
package com.yy.yinfu.common

import android.os.Looper
import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.logged
import com.yy.yinfu.StandIns.waitFor
import com.yy.yinfu.common.api.unifiedconfig.BaseBizConfig
import com.yy.yinfu.common.api.unifiedconfig.IUnifiedConfigCenterService
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.core.service.ServiceManager
import java.net.ServerSocket
import java.time.Duration

/** The unified config center's subjects and the remote key/value config, from the config servers' stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConfigTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            // Forces StandIns to initialize before the app reads the server properties.
            StandIns.server
        }
    }

    /**
     * A subject's JSON fills text, as the config edit below shows.
     */
    class Welcome : BaseBizConfig() {
        var text = ""
    }

    @Test
    fun keySubjectGetsTheValueAndEachChange() {
        val config = ServiceManager.getService(IUnifiedConfigCenterService::class.java)!!
        val seen = mutableListOf<String>()
        config.queryBizConfig("welcome", Welcome::class.java).subscribe { seen.add(it.text) }
        // Counts success lines logged so far, so the waits below expect 1, then 2, then 3 answers.
        val answers = { ShadowLog.getLogsForTag("UnifiedConfigCenterServiceImp").count { "success" in it.msg } }
        config.requestUnifiedConfig(0, 0, 1001)
        waitFor("config") { answers() == 1 }
        assertEquals("欢迎来到K歌房", seen.last())
        val before = StandIns.accounts.configs.getValue("welcome")
        // Changes the server's value, and the finally block restores it so other tests see the
        // original.
        StandIns.accounts.configs["welcome"] = """{"text":"今晚有歌会"}"""
        try {
            config.requestUnifiedConfig(0, 0, 1001)
            waitFor("change") { answers() == 2 }
            assertEquals("今晚有歌会", seen.last())
            val count = seen.size
            // A third answer with the same value must not notify the subscriber again.
            config.requestUnifiedConfig(0, 0, 1001)
            waitFor("unchanged") { answers() == 3 }
            assertEquals(count, seen.size)
        } finally {
            StandIns.accounts.configs["welcome"] = before
        }
    }

    @Test
    fun failedPullIsRetriedAndTheKeysCallbackHearsTheValue() {
        // Waits for the app's own start-up pull before starting a new one.
        waitFor("start-up pull") { logged("AppConfig", "onRefreshConfigEvent") }
        val values = mutableListOf<String>()
        AppConfig.registerKeyChanged("heartbeatSeconds", object : ConfigKeyChangedCallBack {
            override fun onKeyChanged(value: String) {
                values.add(value)
            }
        })
        val api = System.getProperty("yinfu.api.server")
        // A port taken from a socket that is closed at once, so nothing listens there and the pull
        // fails.
        System.setProperty("yinfu.api.server", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        try {
            AppConfig.init("YOUR_BSS_CODE")
            waitFor("failed pull") { logged("AppConfig", "Config update Fail Count: 1") }
        } finally {
            // Restored before the retry, so the retry reaches the real server.
            System.setProperty("yinfu.api.server", api)
        }
        // the retry is posted 4 s ahead from the pull's thread, maybe after the failure is logged: time runs on until it is due
        waitFor("retry") { values.isNotEmpty().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) } }
        assertEquals(listOf("60"), values)
        // The value arrives as the string "60", which getInt parses.
        assertEquals(60, AppConfig.getInt("heartbeatSeconds", 0))
    }
}
