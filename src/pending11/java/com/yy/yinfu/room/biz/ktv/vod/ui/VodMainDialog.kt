// Placeholder of issue 11's song dialog, only so that the i10 branch builds on its own: delete
// src/pending11 and its line in pom.xml when the song branch (which brings the real one) is merged.
package com.yy.yinfu.room.biz.ktv.vod.ui

import android.content.Context
import android.support.v4.app.FragmentManager
import com.yy.yinfu.arch.dialog.BaseDialogFragment

class VodMainDialog {
    companion object {
        fun show(context: Context?, fragmentManager: FragmentManager, tab: Int): BaseDialogFragment? = null
    }
}
