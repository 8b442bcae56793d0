/*
 * Shows a full-width dialog anchored to the bottom with two pages, hot songs and last songs,
 * switched by a ViewPager and a tab group kept in step with it. The starting page comes from the
 * PARAM_TAB argument, which is read in onCreate and applied in initTab. A page swipe checks the
 * matching tab. Checking a tab recolors both labels, stores the index in currentTab and moves the
 * pager. The close button dismisses the dialog, the search button navigates to a song-search
 * route, and show() packs the tab index into the arguments.
 */
package com.yy.yinfu.room.biz.ktv.vod.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.yinfu.arch.BaseFragment
import com.yy.yinfu.arch.activity.DialogLauncher
import com.yy.yinfu.arch.activity.FragmentCreator
import com.yy.yinfu.arch.dialog.SimpleDialogFragment
import com.yy.yinfu.room.R
import kotlinx.android.synthetic.main.layout_vod_main.*
import org.jetbrains.anko.bundleOf

class VodMainDialog : SimpleDialogFragment() {

    /**
     * Index of the visible page, where 0 is hot songs and 1 is last songs; it is reset to 0 when
     * the view is destroyed.
     */
    private var currentTab = 0
    private val fragments: MutableList<BaseFragment> = ArrayList()

    override fun onGetLayoutResId(): Int {
        return R.layout.layout_vod_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
            // A missing argument falls back to page 0.
            currentTab = it.getInt(PARAM_TAB, 0)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The window is full width and only as tall as its content.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTab()
        btn_close.setOnClickListener {
            dismissDialog()
        }
        btn_search?.setOnClickListener {
            ARouter.getInstance().build("/Room/SongSearch").navigation(context)
        }
    }

    private fun initTab() {
        val hotSongVodFragment = FragmentCreator.create(activity, HotSongVodFragment::class.java)
        val lastSongVodFragment = FragmentCreator.create(activity, LastSongVodFragment::class.java)
        // The order of adding fixes the page indices: hot songs is 0 and last songs is 1, which
        // matches the tab mapping below. The !! throws if FragmentCreator returns null.
        fragments.add(hotSongVodFragment!!)
        fragments.add(lastSongVodFragment!!)
        viewpager?.also {
            // Using childFragmentManager makes the pages children of this dialog fragment rather
            // than of the activity.
            it.adapter = object : FragmentPagerAdapter(childFragmentManager) {
                override fun getItem(position: Int): Fragment = fragments[position]

                override fun getCount(): Int = fragments.size
            }
            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    when (position) {
                        // Checking a tab fires the tab listener, which sets currentTab and the
                        // pager to this same position, so the two listeners settle after one
                        // round.
                        0 -> tab.check(R.id.btn_hot)
                        1 -> tab.check(R.id.btn_last)
                    }
                }
            })
            // This is applied before the tab listener is registered, so the initial move does not
            // run that listener's recoloring code.
            it.currentItem = currentTab
        }
        tab.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.btn_hot -> {
                    currentTab = 0
                    // The selected label turns white and the other turns grey; the other branch
                    // swaps the two.
                    btn_hot.setTextColor(Color.parseColor("#FFFFFF"))
                    btn_last.setTextColor(Color.parseColor("#858A8c"))
                }
                R.id.btn_last -> {
                    currentTab = 1
                    btn_last.setTextColor(Color.parseColor("#FFFFFF"))
                    btn_hot.setTextColor(Color.parseColor("#858A8c"))
                }

            }

            // This runs for both a tap and a swipe-driven check. Moving to the page already shown
            // leaves the pager in place.
            viewpager.currentItem = currentTab

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the list lets a recreated view add two fresh fragments instead of growing to
        // four entries.
        currentTab = 0
        fragments.clear()
    }

    override fun dimBehind(isLand: Boolean): Float {
        // The dim is 0.5 in both orientations, since isLand is not used.
        return 0.5f
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    companion object {
        const val PARAM_TAB = "PARAM_TAB"
        fun show(context: Context?, fm: FragmentManager, showTab: Int): VodMainDialog? {
            // showTab is stored under PARAM_TAB and read back in onCreate. Only 0 and 1 map to a
            // tab in the listeners.
            return DialogLauncher.show(context, fm, VodMainDialog::class.java,
                    bundleOf(PARAM_TAB to showTab))
        }
    }
}
