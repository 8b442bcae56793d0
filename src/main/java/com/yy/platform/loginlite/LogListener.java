/*
 * Receives each log line as a tag and a message.
 */
package com.yy.platform.loginlite;

public interface LogListener {
    void onLog(String tag, String msg);
}
