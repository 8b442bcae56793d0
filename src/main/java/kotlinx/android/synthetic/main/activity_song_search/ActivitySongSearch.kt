package kotlinx.android.synthetic.main.activity_song_search

import android.app.Activity
import android.view.View
import com.yy.yinfu.room.R

/** The views of layout activity_song_search, in an activity that shows it. */
val Activity.v_search_status_height: View get() = findViewById(R.id.v_search_status_height)
