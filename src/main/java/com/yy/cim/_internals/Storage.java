/*
 * Holds the single process-wide store and the user it belongs to; switchMe replaces that user
 * under the instance's lock and logs both the old and the new one.
 */
package com.yy.cim._internals;

import com.yy.cim.id.Me;
import com.yy.cim.shared.log.Log;

/** The SDK's local store, kept for one user at a time. */
public final class Storage {
    private static final Storage instance = new Storage();
    private Me me;

    public static Storage instance() {
        return instance;
    }

    /** Switches the store to me; null closes it. */
    public synchronized void switchMe(Me me) {
        Log.i("Storage", "switch from " + this.me + " to " + me);
        this.me = me;
    }
}
