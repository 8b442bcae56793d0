/*
 * Shows a room's title, id, online and flower counts, follow button, live timer and close button,
 * all fed by LiveData from RoomTemplateViewModel. onViewCreated wires the click handlers and
 * observers to the view lifecycle, so updates stop when the view is destroyed. bindRoomInfo runs
 * on every room-info emission and again from onTemplateLayerUpdate. All view lookups go through
 * findChildView, which caches views by id in viewCache. The cache is emptied in onDestroyView so a
 * recreated view never gets references from the old one.
 */
package com.yy.yinfu.room.biz.roominfo

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.yy.yinfu.room.R
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.room.biz.RoomTemplateViewModel
import com.yy.yinfu.room.biz.creator.widget.TimerCountView
import com.yy.yinfu.room.template.TemplateLayer
import tv.athena.util.toast.ToastUtil

class RoomInfoLayer : TemplateLayer<RoomTemplateViewModel>() {
    companion object Factory {
        /**
         * The bundle is attached as the fragment arguments of a new instance, so it can be null.
         */
        fun createLayer(bundle: Bundle?): TemplateLayer<RoomTemplateViewModel> {
            return RoomInfoLayer().apply {
                arguments = bundle
            }
        }
    }

    // Views found by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    override fun getAppViewModel(): RoomTemplateViewModel = getRoomViewModel()

    fun getRoomViewModel(): RoomTemplateViewModel = getLayerViewModel(RoomTemplateViewModel::class.java)

    override fun getLayoutId(): Int = R.layout.fragment_room_info

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findChildView(R.id.tv_room_subscribe) as TextView).setOnClickListener {
            viewModel.subscribe(true)
        }
        // Code 0 hides the subscribe button, any other non-null code is shown in a toast, and a
        // null emission is ignored.
        viewModel.followResult().observe(viewLifecycleOwner, Observer {
            it?.let {
                it.takeIf {
                    it == 0
                }?.let {
                    (findChildView(R.id.tv_room_subscribe) as TextView).visibility = View.GONE
                } ?: ToastUtil.show("follow room fail code = $it")

            }
        })
        viewModel.onlineCount().observe(viewLifecycleOwner, Observer {
            it?.let {
                setOnlineCount(it)
            }
        })

        viewModel.flowerCount().observe(viewLifecycleOwner, Observer {
            it?.let {
                (findChildView(R.id.tv_room_flower_count) as TextView).text = it.toString()
            }
        })
        viewModel.roomInfo().observe(viewLifecycleOwner, Observer {
            it?.let {
                bindRoomInfo(it)
            }
        })

        // followed drives the subscribe button both ways, true hiding it and false showing it
        // again.
        viewModel.followed().observe(viewLifecycleOwner, Observer { followed ->
            followed?.let {
                if (it) {
                    (findChildView(R.id.tv_room_subscribe) as TextView).visibility = View.GONE
                } else {
                    (findChildView(R.id.tv_room_subscribe) as TextView).visibility = View.VISIBLE
                }

            }
        })

        (findChildView(R.id.img_close_room) as ImageView).setOnClickListener {
            viewModel.closeRoom(getContext() as FragmentActivity)
        }
    }

    /**
     * Rebinds from the view model's current room when the template changes, and does nothing if
     * there is no room yet.
     */
    override fun onTemplateLayerUpdate() {
        viewModel.currentRoomInfo()?.let {
            bindRoomInfo(it)
        }
    }

    private fun bindRoomInfo(room: KRoomInfo) {
        (findChildView(R.id.tv_room_title) as TextView).text = room.title
        (findChildView(R.id.tv_room_id) as TextView).text = "K房号 ${room.roomId}"

        setOnlineCount(viewModel.getOnlineNum())
        // viewModel.follow is called only for a room that is not live and can be followed, and
        // every other case hides the subscribe button.
        if (!viewModel.isLive() && viewModel.canFollow()) {
            viewModel.follow(room.roomId)
        } else {
            (findChildView(R.id.tv_room_subscribe) as TextView).visibility = View.GONE
        }
        if (viewModel.isLive()) {
            // createTime is subtracted from seconds since epoch, so it is read as seconds; e.g. a
            // time of 1000 s and a createTime of 940 starts the timer at 60.
            val elapsed = System.currentTimeMillis() / 1000 - room.createTime.toLong()
            (findChildView(R.id.tv_room_time) as TimerCountView).setStartTime(elapsed.toInt())
            (findChildView(R.id.tv_room_time) as TimerCountView).visibility = View.VISIBLE
        } else {
            (findChildView(R.id.tv_room_time) as TimerCountView).visibility = View.GONE
        }
    }

    private fun setOnlineCount(count: Int) {
        (findChildView(R.id.tv_room_online_num) as TextView).text = "$count"
    }

    override fun clearViews() {
        // The map is emptied but kept, so findChildView reuses it after the view is recreated.
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * A missing or null cache entry triggers a fresh findViewById. Before the view exists it
     * returns null without touching the cache, and an id that isn't found is cached as null and
     * looked up again on the next call.
     */
    override fun findChildView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
