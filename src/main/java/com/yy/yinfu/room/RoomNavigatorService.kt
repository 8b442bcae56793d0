package com.yy.yinfu.room

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.yy.yinfu.room.api.IRoomNavigatorService
import com.yy.yinfu.room.biz.creator.RoomCreatorActivity
import com.yy.yinfu.room.biz.roomsetting.RoomSettingActivity
import com.yy.yinfu.room.dialog.RoomOwnersPersonCardDialog
import tv.athena.annotation.ServiceRegister

@ServiceRegister
class RoomNavigatorService : IRoomNavigatorService {

    /**
     * The "roomId" extra key must match the key RoomActivity reads.
     */
    override fun toRoom(context: Context, roomId: Long) {
        val bundle = Bundle()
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

    /**
     * cxt must be a FragmentActivity, or the cast throws ClassCastException. The card's target uid
     * is fixed here and is not taken from the caller.
     */
    override fun toRoomCard(cxt: Context) {
        RoomOwnersPersonCardDialog().let {
            it.setTargetUid(3800237042)
            it.show((cxt as FragmentActivity).supportFragmentManager, "my tag")
        }

    }
}
