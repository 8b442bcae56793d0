/*
 * Writes each message to logcat at the given level under the tag fixed at construction; subclasses
 * may override log.
 */
package com.yy.cim.shared.log;

/** Where the SDK's log goes: logcat under one tag, unless a subclass sends it elsewhere. */
public class LogcatLogger {
    private final String tag;

    public LogcatLogger(String tag) {
        this.tag = tag;
    }

    public void log(int level, String msg) {
        android.util.Log.println(level, tag, msg);
    }
}
