/*
 * Builds its children in code: the host seat on top, a row of four NormalSeats with equal weights,
 * and the queue entry text below. Clicks go to a single listener that is read at click time, so
 * clicks before setOnSeatClickListener do nothing. setSeatVisibleCount hides the seats past the
 * count and also bounds getSeat and setSeatState, so a hidden seat is never returned or updated
 * through them.
 */
package com.yy.yinfu.room.biz.ktv.vod.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.yy.yinfu.room.R

/**
 * The room's seats: the owner's seat, the mic seats 0..3 (as many shown as the room has) and the
 * entry of the queue for a seat, with its length.
 */
class MikeSeatZone(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    interface OnSeatClickListener {
        fun onNormalClick(pos: Int, seat: View)
        fun onHostClick(seat: View)
    }

    private val hostSeat = HostSeat(context).apply { id = R.id.host_seat }
    /**
     * One fixed view id per index 0..3. The pos in click callbacks and in getSeat is this index.
     */
    private val seats = listOf(R.id.mike_seat_0, R.id.mike_seat_1, R.id.mike_seat_2, R.id.mike_seat_3)
        .map { seatId -> NormalSeat(context).apply { id = seatId } }
    private val paimai = TextView(context).apply { id = R.id.paimai }
    /**
     * Starts at 4, so before setSeatVisibleCount every seat is shown and reachable.
     */
    private var visibleCount = seats.size
    private var listener: OnSeatClickListener? = null

    init {
        orientation = VERTICAL
        addView(hostSeat, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        hostSeat.setOnClickListener { listener?.onHostClick(it) }
        val row = LinearLayout(context)
        seats.forEachIndexed { pos, seat ->
            row.addView(seat, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(4, 4, 4, 4) })
            seat.setOnClickListener { listener?.onNormalClick(pos, it) }
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(paimai)
        // Sets the initial queue text with a length of 0.
        setPaimaiNum(0)
    }

    fun setSeatVisibleCount(count: Int) {
        visibleCount = count
        // Changes visibility only. A hidden seat keeps its tag and state until resetSeats.
        seats.forEachIndexed { pos, seat -> seat.visibility = if (pos < count) View.VISIBLE else View.GONE }
    }

    fun setPaimaiVisible(visible: Boolean) {
        paimai.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setPaimaiNum(num: Int) {
        paimai.text = "排麦 $num"
    }

    fun setPaimaiClickRunnable(block: () -> Unit) {
        paimai.setOnClickListener { block() }
    }

    /** A shown seat, or null. */
    fun getSeat(pos: Int): NormalSeat? = if (pos in 0 until visibleCount) seats[pos] else null

    fun setSeatState(pos: Int, state: NormalSeat.SeatState) {
        getSeat(pos)?.updateState(state)
    }

    fun getHostSeat(): HostSeat = hostSeat

    fun resetSeats() {
        // Resets all four seats, hidden ones included, and leaves the host seat as it is.
        seats.forEach { it.reset() }
    }

    fun setOnSeatClickListener(listener: OnSeatClickListener) {
        this.listener = listener
    }
}
