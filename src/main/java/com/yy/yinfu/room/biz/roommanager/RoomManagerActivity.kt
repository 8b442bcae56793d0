/*
 * Shows the current room's admins as uids, one per line, fetched once in onCreate from the room
 * API service.
 */
package com.yy.yinfu.room.biz.roommanager

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.yy.yinfu.room.R
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.IRoomCallback
import com.yy.yinfu.room.api.foundation.KMember
import tv.athena.core.service.ServiceManager

/** The current room's admins. */
class RoomManagerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_manager)
        val list = findViewById<TextView>(R.id.room_managers)
        // Without the room service the activity keeps its empty layout.
        val rooms = ServiceManager.getService(IRoomApiService::class.java) ?: return
        rooms.fetchRoleMembers(rooms.currentRoomId, false, object : IRoomCallback.Action<List<KMember>> {
            override fun onSuccess(data: List<KMember>) {
                // Only members with the admin role are kept. When none have it, the empty notice
                // shows instead of a blank list.
                list.text = data.filter { it.role == KMember.adminRole }.joinToString("\n") { it.uid.toString() }.ifEmpty { "没有管理员" }
            }

            override fun onError(code: Int, msg: String) {
                // On error the service's message replaces the list.
                list.text = msg
            }
        })
    }
}
