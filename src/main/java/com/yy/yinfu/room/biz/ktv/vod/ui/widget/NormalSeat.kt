/*
 * Shows one seat as text plus a background colour, both chosen from three flags. Locked wins over
 * everything, then an empty seat, then the user's tag with a state marker. Each setter stores its
 * field and calls show, so text and colour always match the fields. reset returns the seat to
 * empty, unlocked and OK.
 */
package com.yy.yinfu.room.biz.ktv.vod.ui.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

/**
 * One mic seat: empty, locked, or its user (seatTag, the uid) in a state: on the mic, speaking,
 * singing, mic closed or banned.
 */
class NormalSeat(context: Context) : TextView(context) {
    enum class SeatState { OK, SPEAKING, SINGING, CLOSED, BANNED }

    private var state = SeatState.OK
    /**
     * Set only by setEmpty and reset. setSeatInfo does not mark the seat occupied, so a tag
     * appears only after setEmpty(false).
     */
    private var occupied = false
    private var locked = false
    var seatTag = ""

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        show()
    }

    fun getSeatState() = state

    fun isOccupied() = occupied

    fun reset() {
        occupied = false
        locked = false
        seatTag = ""
        state = SeatState.OK
        show()
    }

    fun setEmpty(empty: Boolean) {
        occupied = !empty
        show()
    }

    /** The user on the seat: uid as the tag; the avatar's URL is not drawn here. */
    fun setSeatInfo(tag: String, logo: String?) {
        seatTag = tag
        show()
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
        show()
    }

    fun updateState(state: SeatState) {
        this.state = state
        show()
    }

    private fun show() {
        // An occupied, unlocked seat in SINGING shows the tag followed by the singing marker. A
        // locked seat with a user still shows only the lock text.
        text = when {
            locked -> "已锁"
            !occupied -> "空位"
            else -> seatTag + when (state) {
                SeatState.OK -> ""
                SeatState.SPEAKING -> " 说话中"
                SeatState.SINGING -> " 演唱中"
                SeatState.CLOSED -> " 闭麦"
                SeatState.BANNED -> " 禁麦"
            }
        }
        // Speaking and singing share one colour and OK has its own. CLOSED and BANNED fall through
        // to the last branch.
        setBackgroundColor(when {
            locked -> Color.parseColor("#666666")
            !occupied -> Color.parseColor("#858A8C")
            state == SeatState.SPEAKING || state == SeatState.SINGING -> Color.parseColor("#FE5823")
            state == SeatState.OK -> Color.parseColor("#2E7D32")
            else -> Color.parseColor("#B71C1C")
        })
    }
}
