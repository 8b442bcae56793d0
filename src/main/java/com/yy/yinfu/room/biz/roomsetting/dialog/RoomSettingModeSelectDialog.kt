/*
 * Each of two buttons hides the dialog and then passes its mode value to checkToMicmode. The view
 * model is taken from the activity, so the settings screen sees the same instance; activity!!
 * throws if the dialog is detached.
 */
package com.yy.yinfu.room.biz.roomsetting.dialog

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import com.yy.yinfu.arch.dialog.SimpleDialogFragment
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.roomsetting.RoomSettingViewModel

/** Picks the room's mic mode (1 single, 2 multi) for the settings screen's view model. */
class RoomSettingModeSelectDialog : SimpleDialogFragment() {
    override fun onGetLayoutResId(): Int = R.layout.dialog_room_setting_mode

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val settings = ViewModelProviders.of(activity!!).get(RoomSettingViewModel::class.java)
        view.findViewById<View>(R.id.mode_single).setOnClickListener { hide(); settings.checkToMicmode(1) }
        view.findViewById<View>(R.id.mode_multi).setOnClickListener { hide(); settings.checkToMicmode(2) }
    }
}
