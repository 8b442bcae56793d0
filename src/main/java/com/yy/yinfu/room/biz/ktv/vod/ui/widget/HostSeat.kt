/*
 * Shows the owner's seat as one line of text, rebuilt by show after every setter. The line is a
 * fixed label and the tag, followed by a marker when the owner is not online, when singing and
 * when a teacher. The seat starts offline with an empty tag, so its first text already carries the
 * not-online marker.
 */
package com.yy.yinfu.room.biz.ktv.vod.ui.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

/**
 * The room owner's seat: the owner (seatTag, the uid) once known, whether online, singing, and a
 * teacher's badge.
 */
class HostSeat(context: Context) : TextView(context) {
    var seatTag = ""
    private var online = false
    private var singing = false
    private var master = false

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor("#333333"))
        show()
    }

    /**
     * Occupied only means the tag is non-empty, so setSeatInfo with an empty tag empties the seat.
     */
    fun isOccupied() = seatTag.isNotEmpty()

    /** The owner: uid as the tag; the avatar's URL is not drawn here. */
    fun setSeatInfo(tag: String, logo: String?) {
        seatTag = tag
        show()
    }

    fun setIsOnline(online: Boolean) {
        this.online = online
        show()
    }

    fun setIsSinging(singing: Boolean) {
        this.singing = singing
        show()
    }

    fun setIsMaster(master: Boolean) {
        this.master = master
        show()
    }

    private fun show() {
        // The order is fixed: tag, not online, singing, teacher. An online owner who is singing
        // and a teacher gets the label, the tag, the singing marker and then the teacher marker.
        text = "房主 " + seatTag + (if (online) "" else " 离开") + (if (singing) " 演唱中" else "") + (if (master) " 老师" else "")
    }
}
