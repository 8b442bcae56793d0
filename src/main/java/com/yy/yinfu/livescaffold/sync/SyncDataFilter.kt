/*
 * Decides whether a received SyncData may be applied. It returns 0 to accept it, or a distinct
 * negative code for the first check that rejected it.
 */
package com.yy.yinfu.livescaffold.sync

import tv.athena.klog.api.KLog

class SyncDataFilter() {

    private var mLastSyncData: SyncData? = null
    private var mLastBroadcaster: String = ""

    internal fun filter(youAreSignalBroadcaster: Boolean, syncData: SyncData, fromWho: String, currentLeadSingerUid: String): Int {
        if (syncData.checkSum != syncData.realTimeChecksum()) {
            KLog.info(TAG, "filter() checksum failed, from struct is ${syncData.checkSum} but in effect is ${syncData.realTimeChecksum()}. Ignore it.")
            return -1
        }
        // A repeated or older seq is rejected only when sender and session both match the last
        // accepted packet, so a new sender or session starts fresh. For example, with last seq 7,
        // an incoming 7 or 5 gives -2.
        if (mLastSyncData != null && mLastBroadcaster == fromWho && mLastSyncData!!.session == syncData.session && mLastSyncData!!.seq >= syncData.seq) {
            KLog.info(TAG, "filter() Out of order. Ignore it.")
            return -2
        }
        if (youAreSignalBroadcaster) {
            KLog.info(TAG, "filter() You are signal broadcaster. Ignore it.")
            return -3
        }
        if (fromWho != currentLeadSingerUid) {
            KLog.info(TAG, "filter() Not from lead singer. Ignore it.")
            return -4
        }
        // Only accepted packets become the baseline for the ordering check.
        mLastSyncData = syncData
        mLastBroadcaster = fromWho
        return 0
    }

    companion object {
        private const val TAG = "SyncDataFilter"
    }
}
