/*
 * Drives the push SDK under Robolectric and checks it only through the lines it logs under the
 * PushLog tag. A login must lead to a statistics report. A third-party token report started before
 * any push token exists must first log a missing token, and then, after TokenStore registers, log
 * the content it submitted.
 */
package com.yy.yinfu.common

import com.yy.pushsvc.report.YYPushDeviceInfoHttp
import com.yy.pushsvc.simplify.TokenStore
import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.logged
import com.yy.yinfu.StandIns.waitFor
import com.yy.yinfu.launcher.Launcher
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The push SDK's reports to the push server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class PushReportTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            // Reading the property and dropping its value only makes StandIns initialise before
            // any test in the class runs.
            StandIns.server
        }
    }

    @Test
    fun loginReportsTheStatistics() {
        StandIns.login("13600000030")
        waitFor("statistics report") { logged("PushLog", "YYPushReportStatisticsHttp.ReportTask run report success") }
    }

    /** The device token comes after the report started: the first try finds none, the retry sends it. */
    @Test
    fun tokenReportWaitsForTheDevicesPushToken() {
        val context = RuntimeEnvironment.getApplication()
        Launcher.App.deliverPushToken()
        YYPushDeviceInfoHttp.getInstance().doReportThiradpartyTokenTask(context)
        waitFor("first try", 20) { logged("PushLog", "YYPushDeviceInfoHttp.doSubmit yytoken is null") }
        TokenStore.getInstance().register(context)
        waitFor("retry", 10) { logged("PushLog", "YYPushDeviceInfoHttp.doSubmit result content:{\"uid\":0,\"thirdToken\":[{\"type\":2}]}") }
    }
}
