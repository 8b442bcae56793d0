/*
 * Typed accessors for the selected song list panel's views, found anew on each read from the
 * fragment's view.
 */
package kotlinx.android.synthetic.main.layout_selected_song_list

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.yy.yinfu.room.R

/** The views of layout layout_selected_song_list, in a fragment that shows it. */
val Fragment.title: TextView get() = view!!.findViewById(R.id.title)
/**
 * song_list also exists, with the same receiver, in the last-song layout's package, so importing
 * both needs an alias.
 */
val Fragment.song_list: RecyclerView get() = view!!.findViewById(R.id.song_list)
val Fragment.empty: View get() = view!!.findViewById(R.id.empty)
val Fragment.auto_play_layout: View get() = view!!.findViewById(R.id.auto_play_layout)
/**
 * Typed as CompoundButton, so callers can read and set its checked state directly.
 */
val Fragment.auto_play: CompoundButton get() = view!!.findViewById(R.id.auto_play)
val Fragment.paimai_btn: View get() = view!!.findViewById(R.id.paimai_btn)
val Fragment.close_btn: View get() = view!!.findViewById(R.id.close_btn)
val Fragment.diange_btn: View get() = view!!.findViewById(R.id.diange_btn)
