/*
 * Opens room screens and shows person-card dialogs for the room. The navigation methods start
 * activities from the given context. The card methods cast that context to a FragmentActivity to
 * reach its fragment manager, so any other context throws ClassCastException. The person card
 * picks its variant from the caller's role: ownership is checked synchronously, and admin status
 * is checked with an asynchronous member fetch.
 */
package com.yy.yinfu.room

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.IRoomCardManagerService
import com.yy.yinfu.room.api.IRoomNavigatorService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.IRoomCallback
import com.yy.yinfu.room.api.foundation.KMember
import com.yy.yinfu.room.biz.creator.RoomCreatorActivity
import com.yy.yinfu.room.biz.roomsetting.RoomSettingActivity
import com.yy.yinfu.room.dialog.OwnersPersonCardType
import com.yy.yinfu.room.dialog.RoomOwnersPersonCardDialog
import com.yy.yinfu.room.dialog.RoomPersonCardDialog
import tv.athena.annotation.ServiceRegister
import tv.athena.core.service.ServiceManager

@ServiceRegister
class RoomNavigatorService : IRoomNavigatorService, IRoomCardManagerService {

    override fun toRoom(context: Context, roomId: Long) {
        val bundle = Bundle()
        // The room id travels as a long extra under the key "roomId".
        bundle.putLong("roomId", roomId)
        val intent = Intent(context, RoomActivity::class.java)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    override fun toRoomCreator(cxt: Context) {
        cxt.startActivity(Intent(cxt, RoomCreatorActivity::class.java))
    }

    override fun toRoomSetting(cxt: Context) {
        cxt.startActivity(Intent(cxt, RoomSettingActivity::class.java))
    }

    override fun toRoomCard(cxt: Context) {
        // This always shows the owner card for the fixed target uid set below, whoever calls it.
        RoomOwnersPersonCardDialog().let {
            it.targetUid = 3800237042
            it.cardType = OwnersPersonCardType.OWNER
            it.show((cxt as FragmentActivity).supportFragmentManager, "my tag")
        }

    }

    /** The tapped user's card: the manage card when the user owns the room (or is one of its admins), else the plain card. */
    override fun showRoomPersonCard(uid: Long, cxt: Context) {
        val manager = (cxt as FragmentActivity).supportFragmentManager
        val rooms = ServiceManager.getService(IRoomApiService::class.java)
        // Without a login service, the caller is treated as uid 0.
        val me = ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid() ?: 0L
        val plain = { RoomPersonCardDialog().apply { ruid = uid }.show(manager, "person card") }
        // Tapping oneself, or having no room service, gives the plain card. For example, room
        // owner 7 tapping user 9 reaches the owner branch with targetUid 9.
        if (rooms == null || uid == me) {
            plain()
        } else if (rooms.roomOwner == me) {
            RoomOwnersPersonCardDialog().apply { targetUid = uid; cardType = OwnersPersonCardType.OWNER }.show(manager, "owner card")
        } else {
            // Admin status needs the member list, so the dialog is shown later from the callback,
            // using the manager captured above. A failed fetch falls back to the plain card.
            rooms.fetchRoleMembers(rooms.currentRoomId, false, object : IRoomCallback.Action<List<KMember>> {
                override fun onSuccess(data: List<KMember>) {
                    if (data.any { it.uid == me && it.role == KMember.adminRole }) {
                        RoomOwnersPersonCardDialog().apply { targetUid = uid; cardType = OwnersPersonCardType.MANAGER }
                            .show(manager, "owner card")
                    } else {
                        plain()
                    }
                }

                override fun onError(code: Int, msg: String) = plain()
            })
        }
    }
}
