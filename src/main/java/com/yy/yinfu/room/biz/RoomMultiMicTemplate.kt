/*
 * Adds the multi-seat layer for R.id.mike_seat_layer after RoomTemplate's init has added the
 * single seat there, and reports type 1.
 */
package com.yy.yinfu.room.biz

import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.roommike.ui.MultiMikeSeatLayer

/** The multi-mic room: the single-mic room's layers with four seats and their queue. */
class RoomMultiMicTemplate : RoomTemplate() {
    init {
        addTemplateLayer(R.id.mike_seat_layer, MultiMikeSeatLayer.newInstance())
    }

    override fun templateType(): Int = 1
}
