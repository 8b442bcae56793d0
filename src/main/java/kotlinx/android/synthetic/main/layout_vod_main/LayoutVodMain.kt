/*
 * Typed accessors for the song-request main panel: the close and search buttons, the pager, and a
 * radio group with hot and last tab buttons.
 */
package kotlinx.android.synthetic.main.layout_vod_main

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.yy.yinfu.room.R

/** The views of layout layout_vod_main, in a fragment that shows it. */
val Fragment.btn_close: View get() = view!!.findViewById(R.id.btn_close)
val Fragment.btn_search: View get() = view!!.findViewById(R.id.btn_search)
/**
 * Each read runs findViewById again, so cache the result when reading it often.
 */
val Fragment.viewpager: ViewPager get() = view!!.findViewById(R.id.viewpager)
val Fragment.tab: RadioGroup get() = view!!.findViewById(R.id.tab)
val Fragment.btn_hot: RadioButton get() = view!!.findViewById(R.id.btn_hot)
val Fragment.btn_last: RadioButton get() = view!!.findViewById(R.id.btn_last)
