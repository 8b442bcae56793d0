/*
 * progress spans all of a task's URLs, not one file, as SimpleDownloadMgr reports it.
 */
package com.yy.yinfu.http.download.api

/** A download's state: 0 started, 1 in progress (progress 0..1), 2 done, 3 failed. */
class StateInfo(val id: String, val state: Int, val progress: Float) {
    override fun toString() = "StateInfo(id=$id, state=$state, progress=$progress)"
}
