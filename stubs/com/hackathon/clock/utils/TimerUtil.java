// Stand-in for the clock library's TimerUtil (not served): one repeating timer on the main
// thread, ticking with the time since it started.
package com.hackathon.clock.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class TimerUtil {
    public interface TimerListener {
        void onTimer(long time);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable tick;

    private TimerUtil() {
    }

    /** Ticks listener after delay ms, then every period ms; a running timer is replaced. */
    public static synchronized void start(long delay, final long period, final TimerListener listener) {
        stop();
        final long started = SystemClock.uptimeMillis();
        tick = new Runnable() {
            @Override
            public void run() {
                listener.onTimer(SystemClock.uptimeMillis() - started);
                handler.postDelayed(this, period);
            }
        };
        handler.postDelayed(tick, delay);
    }

    public static synchronized void stop() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
