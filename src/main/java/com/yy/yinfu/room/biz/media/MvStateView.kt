/*
 * Shows the MV's state as one line in the child mv_state_text, which is looked up on first use.
 * Every state method goes through show, which records the line and drops any click listener, so
 * only the nobody state is clickable. Loading text replaces the line without recording it, and
 * stopShowLoading puts the recorded line back.
 */
package com.yy.yinfu.room.biz.media

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.yy.yinfu.room.R

/**
 * The MV's state over its video, as one line of text: nobody sings, a singer prepares, the song plays with the
 * time left, the song ended with its flowers, a waiting or a loading notice. The singer's head is not shown.
 */
class MvStateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val text: TextView by lazy { findViewById<TextView>(R.id.mv_state_text) }
    /** The state shown under a loading notice. */
    private var state: CharSequence = ""

    private fun show(line: String) {
        state = line
        text.text = line
        setOnClickListener(null)
        isClickable = false
    }

    fun showNobodyState(onClick: View.OnClickListener) {
        show("还没有人演唱，点歌上麦一起唱吧")
        // Set after show, which has just cleared the listener.
        setOnClickListener(onClick)
    }

    /**
     * headUrl and showHead do not change the line. The nick falls back to the uid.
     */
    fun showPrepareState(uid: Long, headUrl: String?, nick: String?, songName: String?, showHead: Boolean) =
        show("${nick ?: uid} 准备演唱《${songName ?: ""}》")

    /** left: the song's time left, in ms. */
    fun showPlayState(songName: String?, left: Long) {
        // The time left rounds up to whole seconds. For example, 61001 ms gives 62 s, shown as
        // 1:02, and a negative time shows 0:00.
        val seconds = (left.coerceAtLeast(0) + 999) / 1000
        show("《${songName ?: ""}》 %d:%02d".format(seconds / 60, seconds % 60))
    }

    fun showEndState(uid: Long, headUrl: String?, nick: String?, flowerNum: Long) =
        show("${nick ?: uid} 演唱结束，收到鲜花 $flowerNum")

    fun showWaiting(notice: String) = show(notice)

    fun showLoading(notice: String) {
        text.text = notice
    }

    fun stopShowLoading() {
        text.text = state
    }
}
