/*
 * Writes push-service messages to the Android info log, tagged PushLog, through one shared
 * instance.
 */
package com.yy.pushsvc.util;

import android.util.Log;

public class PushLog {
    private static final PushLog instance = new PushLog();

    public static PushLog inst() {
        return instance;
    }

    public void log(String msg) {
        Log.i("PushLog", msg);
    }
}
