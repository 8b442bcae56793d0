/*
 * On OK, passes the field's current text, including an empty one, to setRoomPassword and hides the
 * dialog. The text is read at tap time, and the view model is the instance the settings screen
 * shares through the activity.
 */
package com.yy.yinfu.room.biz.roomsetting.dialog

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.yy.yinfu.arch.dialog.SimpleDialogFragment
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.roomsetting.RoomSettingViewModel

/** Asks for the private room's password, for the settings screen's view model. */
class RoomSettingPasswordInputDialog : SimpleDialogFragment() {
    override fun onGetLayoutResId(): Int = R.layout.dialog_room_setting_password

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val settings = ViewModelProviders.of(activity!!).get(RoomSettingViewModel::class.java)
        view.findViewById<View>(R.id.setting_password_ok).setOnClickListener {
            settings.setRoomPassword(view.findViewById<EditText>(R.id.setting_password).text.toString())
            hide()
        }
    }
}
