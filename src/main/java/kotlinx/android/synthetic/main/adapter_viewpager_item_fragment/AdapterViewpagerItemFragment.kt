package kotlinx.android.synthetic.main.adapter_viewpager_item_fragment

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.yy.yinfu.home.R

/** The views of layout adapter_viewpager_item_fragment, in a fragment that shows it. */
val Fragment.rv_view_pager: RecyclerView get() = view!!.findViewById(R.id.rv_view_pager)
