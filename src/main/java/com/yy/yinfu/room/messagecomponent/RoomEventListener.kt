package com.yy.yinfu.room.messagecomponent

import com.yy.yinfu.room.api.entry.RoomMessage
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.KMember
import com.yy.yinfu.room.api.foundation.KRoom
import com.yy.yinfu.room.api.foundation.RoomInfo
import tv.athena.core.message.MessageCenter
import tv.athena.klog.api.KLog

/**
 * Only onTextChat adds behavior; the other callbacks keep the interface defaults.
 */
internal class RoomEventListener : IRoomApiService.IRoomEvent {
    override fun onRoomModeChanged(mode: Int) {
        super.onRoomModeChanged(mode)
    }

    override fun onFellowChanged(uid: Long, fellow: KMember) {
        super.onFellowChanged(uid, fellow)
    }

    override fun onAdminAction(admin: KMember, fellow: KMember, reason: String) {
        super.onAdminAction(admin, fellow, reason)
    }

    override fun onRoomChanged(room: KRoom) {
        super.onRoomChanged(room)
    }

    override fun onRoleAssigned(role: String, admin: KMember, fellow: KMember) {
        super.onRoleAssigned(role, admin, fellow)
    }

    override fun onRoomAction(action: String, received: Boolean, info: RoomInfo) {
        super.onRoomAction(action, received, info)
    }

    override fun onFellowsJoined(fellow: List<KMember>) {
        super.onFellowsJoined(fellow)
    }

    override fun onRoleRevoked(role: String, admin: KMember, fellow: KMember) {
        super.onRoleRevoked(role, admin, fellow)
    }

    override fun onFellowsLeft(fellow: List<KMember>) {
        super.onFellowsLeft(fellow)
    }

    override fun onRoomInfoChanged(info: RoomInfo) {
        super.onRoomInfoChanged(info)
    }

    override fun onTextChat(fellow: KMember, chat: String, chatProps: Map<String, String>?, extProps: Map<String, String>?) {
        super.onTextChat(fellow, chat, chatProps, extProps)
        // fellow, chatProps and extProps are only logged; none of them reaches the posted message.
        KLog.d("IMessageComponentImpl","${chat}  ${chatProps}  ${extProps}");
        // A plain RoomMessage carrying only the chat text is posted, with no type or uid set.
        var tempText = RoomMessage().setText(chat)
        MessageCenter.post(tempText)
    }
}
