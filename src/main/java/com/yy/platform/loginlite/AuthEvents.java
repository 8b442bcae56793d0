/*
 * Holds the listener type that StatsReporter.dispatch calls once per statistics record.
 */
package com.yy.platform.loginlite;

public class AuthEvents {
    /** Gets each call's statistics record. */
    public interface Listener {
        void onEvent(StatsReporter.StatsRecord record);
    }
}
