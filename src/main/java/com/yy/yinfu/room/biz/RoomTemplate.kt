/*
 * Builds the single-mic room screen from layers placed into the template layout's containers, with
 * RoomTemplateViewModel behind it. Subclasses change the layer set in their own init, which runs
 * after this one. Back leaves the current room and finishes the activity from the leave callback.
 */
package com.yy.yinfu.room.biz

import android.content.Context
import android.os.Bundle
import android.view.View
import com.yy.yinfu.room.R
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.biz.media.MediaLayer
import com.yy.yinfu.room.biz.roominfo.RoomInfoLayer
import com.yy.yinfu.room.biz.roommike.ui.SingleMikeSeatLayer
import com.yy.yinfu.room.bottombuttonbar.BottomButtonBarFragment
import com.yy.yinfu.room.messagecomponent.MessageLayer
import com.yy.yinfu.room.template.BaseTemplate
import tv.athena.core.service.ServiceManager

/**
 * The single-mic room: the room info on top, the MV, its seat, the messages, and the bottom button bar. Back
 * leaves the room.
 */
open class RoomTemplate : BaseTemplate<RoomTemplateViewModel>(), IActivityCallback {
    init {
        // Each layer is tied to the container id it fills in R.layout.fragment_room_template.
        addTemplateLayer(R.id.room_info_layer, RoomInfoLayer.createLayer(null))
        addTemplateLayer(R.id.media_layer, MediaLayer.newInstance(null))
        addTemplateLayer(R.id.mike_seat_layer, SingleMikeSeatLayer.newInstance())
        addTemplateLayer(R.id.message_layer, MessageLayer())
        addTemplateLayer(R.id.bottom_bar_layer, BottomButtonBarFragment.newInstance())
    }

    /**
     * 0 marks this template, and 1 marks the multi-mic one.
     */
    override fun templateType(): Int = 0

    override fun obtainViewModule(): RoomTemplateViewModel = obtainViewModel(RoomTemplateViewModel::class.java)

    override fun getTemplateRoot(): Int = R.layout.fragment_room_template

    override fun onTemplateAttach(context: Context?) {
    }

    override fun onTemplateDetach() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base handles the created view before setup runs.
        super.onViewCreated(view, savedInstanceState)
        setup()
    }

    override fun onBackPressed(): Boolean {
        // Returns false when no room service is found; otherwise the press counts as handled, and
        // the activity finishes only when the leave callback runs its block.
        val rooms = ServiceManager.getService(IRoomApiService::class.java) ?: return false
        rooms.leave(rooms.currentRoomId, LeaveRoomCallback().apply { block = { activity?.finish() } })
        return true
    }
}
