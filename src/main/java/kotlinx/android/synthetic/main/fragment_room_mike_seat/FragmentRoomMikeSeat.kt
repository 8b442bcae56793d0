package kotlinx.android.synthetic.main.fragment_room_mike_seat

import android.support.v4.app.Fragment
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.ktv.vod.ui.widget.MikeSeatZone

/** The views of layout fragment_room_mike_seat, in a fragment that shows it. */
val Fragment.seatzone: MikeSeatZone get() = view!!.findViewById(R.id.seatzone)
