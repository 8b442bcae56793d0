package com.yy.yinfu.room.biz.creator.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import java.util.Timer
import java.util.TimerTask

class TimerCountView @JvmOverloads constructor(
  cxt: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : TextView(cxt, attr, defStyle) {
  private var hour = 0
  private var minute = 0
  private var second = 0

  private var timer = Timer()
  private var tick: TimerTask? = null

  fun setStartTime(time: Int) {
    if (isInEditMode) {
      return
    }

    // A time of zero or less leaves the counter at 00:00:00. Example: 3725 seconds gives 01:02:05.
    if (time > 0) {
      second = time % 60
      minute = time % (60 * 60) / 60
      hour = (time / (60 * 60))
    }

    // The first tick comes at once, then one every second. Text is set through post because
    // TimerTask runs on the timer's own thread.
    // A new start replaces the running count, so rebinding never speeds the clock up.
    tick?.cancel()
    tick = object : TimerTask() {
      override fun run() {
        post {
          this@TimerCountView.text = String.format("%02d:%02d:%02d", hour, minute, second)
        }

        second++
        if (second == 60) {
          second = 0
          minute++

          if (minute == 60) {
            minute = 0
            hour++
          }
        }
      }
    }
    timer.scheduleAtFixedRate(tick, 0, 1000)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // A cancelled Timer cannot be scheduled again, so a new one waits for the next start.
    timer.cancel()
    timer = Timer()
  }

}
