/*
 * Keeps one shared instance that hands each statistics record to every registered listener in the
 * order they were added, and separately logs a record's text. The listener list is copy-on-write,
 * so a listener can be added while dispatch runs on another thread; it then misses only the record
 * already being dispatched.
 */
package com.yy.platform.loginlite;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Statistics of the SDK's calls: dispatch hands a record to the event listeners, report logs it.
 */
public class StatsReporter {
    private static final StatsReporter instance = new StatsReporter();
    private final CopyOnWriteArrayList<AuthEvents.Listener> listeners = new CopyOnWriteArrayList<>();

    public static StatsReporter getInstance() {
        return instance;
    }

    public void addListener(AuthEvents.Listener listener) {
        listeners.add(listener);
    }

    public void dispatch(StatsRecord record) {
        for (AuthEvents.Listener listener : listeners) {
            // A listener that throws ends the loop, so listeners after it miss that record.
            listener.onEvent(record);
        }
    }

    public void report(StatsRecord record) {
        AuthCore.AuthLogger.log(AuthCore.tag, "stats " + record);
    }

    /** One call: result 0 for success, 2 for failure; errType tells where a failure came from. */
    public static class StatsRecord {
        /**
         * These three are static, so every record shares them, and toString prints their values at
         * the time it is called.
         */
        public static String channel;
        public static String sdkVersion;
        public static int platform;
        public long elapsedMs;
        public String funcName;
        public int result;
        public int errType;
        public int errCode;
        public String errDesc;
        public int netOptimizeSwitch;
        public String url;

        @Override
        public String toString() {
            return funcName + " result=" + result + " errType=" + errType + " errCode=" + errCode + " errDesc=" + errDesc
                    + " elapsedMs=" + elapsedMs + " channel=" + channel + " sdk=" + sdkVersion + " platform=" + platform;
        }
    }
}
