/*
 * Typed accessors for the find screen's views. Each read walks the fragment's view tree again
 * through view!!, so the view must already exist.
 */
package kotlinx.android.synthetic.main.fragment_find

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yy.yinfu.home.R
import com.yy.yinfu.uilib.stateview.StateView
import com.yy.yinfu.uilib.titlebar.CommonTitleBar

/** The views of layout fragment_find, in a fragment that shows it. */
val Fragment.find_stateView: StateView get() = view!!.findViewById(R.id.find_stateView)
/**
 * The same id name as the song friend activity's layout, but reached here through the fragment's
 * own view.
 */
val Fragment.refreshLayout: SmartRefreshLayout get() = view!!.findViewById(R.id.refreshLayout)
val Fragment.rcList: RecyclerView get() = view!!.findViewById(R.id.rcList)
val Fragment.title_bar_common_find: CommonTitleBar get() = view!!.findViewById(R.id.title_bar_common_find)
