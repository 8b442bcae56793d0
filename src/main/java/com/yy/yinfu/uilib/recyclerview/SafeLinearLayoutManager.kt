/*
 * Wraps LinearLayoutManager's layout pass in a catch for IndexOutOfBoundsException, which
 * RecyclerView throws when its adapter data and its known item count disagree.
 */
package com.yy.yinfu.uilib.recyclerview

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import tv.athena.klog.api.KLog

/**
 * A LinearLayoutManager that survives a layout pass over a list changed without a notify.
 */
class SafeLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            KLog.error("SafeLinearLayoutManager", "layout of a changed list: $e")
        }
    }
}
