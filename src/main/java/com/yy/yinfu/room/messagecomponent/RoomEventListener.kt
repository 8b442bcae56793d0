/*
 * Receives room events and turns incoming text chat into RoomMessage items posted on Sly. Every
 * other event only delegates to the interface's own implementation.
 */
package com.yy.yinfu.room.messagecomponent

import com.yy.yinfu.room.api.entry.RoomMessage
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.KMember
import com.yy.yinfu.room.api.foundation.KRoom
import com.yy.yinfu.room.api.foundation.KRoomInfo
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

internal class RoomEventListener : IRoomApiService.IRoomEvent {
    override fun onMemberKicked(admin: KMember, fellow: KMember, reason: String) {
        super.onMemberKicked(admin, fellow, reason)
    }

    override fun onRoomInfo(room: KRoom) {
        super.onRoomInfo(room)
    }

    override fun onRoleAdded(role: String, admin: KMember, fellow: KMember) {
        super.onRoleAdded(role, admin, fellow)
    }

    override fun onRoomAttrChangeNotify(action: String, isChange: Boolean, info: KRoomInfo) {
        super.onRoomAttrChangeNotify(action, isChange, info)
    }

    override fun onMemberJoin(fellow: List<KMember>) {
        super.onMemberJoin(fellow)
    }

    override fun onRoleRemoved(role: String, admin: KMember, fellow: KMember) {
        super.onRoleRemoved(role, admin, fellow)
    }

    override fun onMemberLeave(fellow: List<KMember>) {
        super.onMemberLeave(fellow)
    }

    override fun onRoomInfo(info: KRoomInfo) {
        super.onRoomInfo(info)
    }

    /**
     * Only the chat text reaches the posted message. The sender is not attached, and chatProps and
     * extProps appear only in the debug log.
     */
    override fun onTextChat(fellow: KMember, chat: String, chatProps: Map<String, String>?, extProps: Map<String, String>?) {
        super.onTextChat(fellow, chat, chatProps, extProps)
        KLog.d("IMessageComponentImpl","${chat}  ${chatProps}  ${extProps}");
        var message = RoomMessage().setText(chat)
        Sly.instance.postMessage(message)
    }
}
