/*
 * Shows the song search screen. The layout's container gets a new SongSearchFragment, and a spacer
 * view is sized to the status bar height so that content begins below the bar.
 */
package com.yy.yinfu.room.biz.ktv.search.ui

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.barlibrary.ImmersionBar
import com.yy.yinfu.arch.viewmodel.BaseVMActivity
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.ktv.search.vm.SongSearchViewModel
import com.yy.yinfu.utils.ActivityUtils

import kotlinx.android.synthetic.main.activity_song_search.*

@Route(path = "/Room/SongSearch")
class SongSearchActivity : BaseVMActivity<SongSearchViewModel>() {
    override fun obtainViewModel(): SongSearchViewModel =
        obtainViewModel(SongSearchViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_song_search)
        // The fragment is added with replace, so the container holds only this one fragment;
        // savedInstanceState is not checked, so a recreated activity also gets a new fragment.
        supportFragmentManager?.beginTransaction()?.replace(R.id.container, SongSearchFragment.newInstance())?.commit()

        // 状态栏高度填充
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        v_search_status_height.layoutParams.height = statusBarHeight
        // The height was changed on the existing params object, so a new layout pass is requested.
        v_search_status_height.requestLayout()
        ActivityUtils.initStatusBar()

    }
}
