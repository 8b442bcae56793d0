/*
 * Typed accessors for the owner variant of the room person card. Next to the plain card, it adds a
 * manage button and has no button container.
 */
package kotlinx.android.synthetic.main.layout_room_owners_person_card

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.yy.yinfu.room.R

/** The views of layout layout_room_owners_person_card, in a dialog fragment that shows it. */
val Fragment.room_owners_person_focus_btn: TextView get() = view!!.findViewById(R.id.room_owners_person_focus_btn)
/**
 * These read through the fragment's view, so they throw NullPointerException outside the span
 * between the view's creation and its destruction.
 */
val Fragment.room_owners_person_sendFlower_btn: View get() = view!!.findViewById(R.id.room_owners_person_sendFlower_btn)
val Fragment.room_owners_person_report: View get() = view!!.findViewById(R.id.room_owners_person_report)
val Fragment.room_owners_person_close: View get() = view!!.findViewById(R.id.room_owners_person_close)
/**
 * Only this owner layout has this button.
 */
val Fragment.room_owners_person_manage_btn: View get() = view!!.findViewById(R.id.room_owners_person_manage_btn)
val Fragment.room_owners_person_head: ImageView get() = view!!.findViewById(R.id.room_owners_person_head)
val Fragment.room_owners_person_name: TextView get() = view!!.findViewById(R.id.room_owners_person_name)
val Fragment.room_owners_person_number: TextView get() = view!!.findViewById(R.id.room_owners_person_number)
val Fragment.room_owners_person_follow: TextView get() = view!!.findViewById(R.id.room_owners_person_follow)
