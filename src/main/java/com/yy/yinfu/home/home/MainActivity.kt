/*
 * Hosts the home and friends fragments in one container. Both are added once and then switched by
 * hide and show, so each keeps its state while hidden. Every switch posts a SelectTabEvent naming
 * the tab. The remaining buttons open other screens by ARouter path.
 */
package com.yy.yinfu.home.home

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.yinfu.arch.BaseActivity
import com.yy.yinfu.home.R
import com.yy.yinfu.home.api.event.SelectTabEvent
import com.yy.yinfu.home.home.fragment.main.FindFragment
import com.yy.yinfu.home.home.fragment.main.HomeFragment
import tv.athena.core.sly.Sly

/**
 * The main screen: the home and friends tabs, and the ways to search, the song friends, the
 * followed rooms and the settings.
 */
@Route(path = "/Main/MainActivity")
class MainActivity : BaseActivity() {
    /**
     * A linked map keeps insertion order, so the tabs are always added in this order.
     */
    private val tabs = linkedMapOf("home" to HomeFragment(), "friend" to FindFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportFragmentManager.beginTransaction().apply {
            tabs.forEach { (name, fragment) -> add(R.id.main_content, fragment, name) }
        }.commitNow()
        // commitNow has already added both fragments synchronously, so this first selectTab can
        // hide one of them.
        selectTab("home")
        findViewById<View>(R.id.tab_home).setOnClickListener { selectTab("home") }
        findViewById<View>(R.id.tab_friend).setOnClickListener { selectTab("friend") }
        mapOf(R.id.main_search to "/Search/SearchActivity", R.id.main_song_friends to "/MySongFriend/MySongFriendActivity",
            R.id.main_my_rooms to "/MyRoom/MyRoomActivity", R.id.main_setting to "/Home/SettingActivity").forEach { (id, path) ->
            findViewById<View>(id).setOnClickListener { ARouter.getInstance().build(path).navigation(this) }
        }
    }

    private fun selectTab(name: String) {
        supportFragmentManager.beginTransaction().apply {
            tabs.forEach { (tab, fragment) -> if (tab == name) show(fragment) else hide(fragment) }
        }.commitNow()
        // Posted after the transaction commits, so listeners see the new tab already shown; it is
        // posted even if the tab was selected already.
        Sly.instance.postMessage(SelectTabEvent(name))
    }
}
