/*
 * Builds one check box per label held by the activity's RoomSettingViewModel, checking those whose
 * id was given to setSelectedTags. OK hands the checked ids back and hides the dialog. The
 * selection is read once, when the view is built, so it must be set before then.
 */
package com.yy.yinfu.room.biz.roomsetting.dialog

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.yy.yinfu.arch.dialog.SimpleDialogFragment
import com.yy.yinfu.room.R
import com.yy.yinfu.room.biz.creator.widget.LabelItem
import com.yy.yinfu.room.biz.roomsetting.RoomSettingViewModel

/** Picks the room's labels among those the settings screen loaded, the room's own checked first. */
class RoomSettingLabelSelectDialog : SimpleDialogFragment() {
    private var selected: List<Int> = emptyList()

    fun setSelectedTags(tags: List<Int>) {
        selected = tags
    }

    override fun onGetLayoutResId(): Int = R.layout.dialog_room_setting_label

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val settings = ViewModelProviders.of(activity!!).get(RoomSettingViewModel::class.java)
        val list = view.findViewById<LinearLayout>(R.id.setting_labels)
        val boxes = settings.labelInfos.orEmpty().map { label ->
            CheckBox(context).apply { text = label.name; isChecked = label.id in selected; tag = label.id }.also { list.addView(it) }
        }
        view.findViewById<View>(R.id.setting_labels_ok).setOnClickListener {
            // The order follows labelInfos; e.g. labels 3, 5 and 7 with 5 and 7 checked save [5,
            // 7].
            settings.setRoomLabel(boxes.filter { it.isChecked }.map { LabelItem(it.tag as Int) })
            hide()
        }
    }
}
