/*
 * Static facade that prefixes each message with its tag and passes it, with an android.util.Log
 * level, to one shared LogcatLogger that setLogger replaces.
 */
package com.yy.cim.shared.log;

/** The SDK's log, written through the logger given to CIM.init. */
public final class Log {
    /**
     * Writes to logcat under the tag CIM until setLogger swaps it.
     */
    private static LogcatLogger logger = new LogcatLogger("CIM");

    public static void setLogger(LogcatLogger logger) {
        Log.logger = logger;
    }

    private static void log(int level, String tag, Object msg) {
        // Joined by string concatenation, so a null msg prints as null.
        logger.log(level, tag + ": " + msg);
    }

    public static void d(String tag, Object msg) {
        log(android.util.Log.DEBUG, tag, msg);
    }

    public static void i(String tag, Object msg) {
        log(android.util.Log.INFO, tag, msg);
    }

    public static void w(String tag, Object msg) {
        log(android.util.Log.WARN, tag, msg);
    }

    public static void e(String tag, Object msg) {
        log(android.util.Log.ERROR, tag, msg);
    }
}
