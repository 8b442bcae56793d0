/*
 * Extension properties that give an activity typed access to this layout's views. Every read runs
 * findViewById again, so nothing is cached and repeated reads repeat the lookup.
 */
package kotlinx.android.synthetic.main.activity_my_song_friend

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yy.yinfu.home.R
import com.yy.yinfu.uilib.stateview.StateView
import com.yy.yinfu.uilib.titlebar.CommonTitleBar

/** The views of layout activity_my_song_friend, in an activity that shows it. */
val Activity.stateView: StateView get() = findViewById(R.id.stateView)
val Activity.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.rcList: RecyclerView get() = findViewById(R.id.rcList)
val Activity.title_bar_common: CommonTitleBar get() = findViewById(R.id.title_bar_common)
