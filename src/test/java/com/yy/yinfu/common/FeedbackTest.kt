/*
 * Checks that feedback is uploaded and the screen closes on success, and that an unreachable API
 * server leaves the form open. The activity is built lazily and driven through its views; outcomes
 * are read from toasts.
 */
package com.yy.yinfu.common

import android.widget.Button
import android.widget.EditText
import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.waitFor
import com.yy.yinfu.common.feedback.FeedbackActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

/** The feedback form, uploaded to the feedback server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            // Forces StandIns to initialize, which sets the API address the upload uses.
            StandIns.server
        }
    }

    /**
     * Built on first use, so in the first test the activity starts only after login.
     */
    private val feedback by lazy { Robolectric.buildActivity(FeedbackActivity::class.java).setup().get() }

    private fun submit(text: String) {
        feedback.findViewById<EditText>(R.id.feedback_content).setText(text)
        feedback.findViewById<Button>(R.id.feedback_ok).performClick()
    }

    @Test
    fun feedbackIsUploadedAndTheScreenCloses() {
        // Logs in through the real login screen before the form is opened.
        StandIns.login("13600000040")
        // The submit button stays disabled while the text field is empty.
        assertFalse(feedback.findViewById<Button>(R.id.feedback_ok).isEnabled)
        submit("歌房里听不到伴奏")
        waitFor("upload") { ShadowToast.showedToast("反馈成功") }
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun failedUploadKeepsTheForm() {
        val api = System.getProperty("yinfu.api.server")
        // Takes a free port and closes the socket at once, so uploads to it are refused.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("yinfu.api.server", "http://127.0.0.1:$closed")
        try {
            submit("无法上麦")
            waitFor("failure") { ShadowToast.showedToast("反馈失败，请稍后再试") }
        } finally {
            System.setProperty("yinfu.api.server", api)
        }
        // After the failure, the form stays open and the button becomes usable again.
        assertFalse(feedback.isFinishing)
        assertTrue(feedback.findViewById<Button>(R.id.feedback_ok).isEnabled)
    }
}
