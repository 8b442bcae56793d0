/*
 * Typed accessors for the last-song panel: its list and the view shown in place of an empty list.
 */
package kotlinx.android.synthetic.main.layout_vod_last_song

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import com.yy.yinfu.room.R

/** The views of layout layout_vod_last_song, in a fragment that shows it. */
val Fragment.song_list: RecyclerView get() = view!!.findViewById(R.id.song_list)
val Fragment.last_song_empty: View get() = view!!.findViewById(R.id.last_song_empty)
