package com.yy.yinfu.arch.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.yy.yinfu.arch.dialog.BaseDialogFragment

/**
 * Shows a dialog of a class, with its arguments, under the class's name; null without a context.
 */
object DialogLauncher {
    fun <T : BaseDialogFragment> show(context: Context?, fm: FragmentManager, cls: Class<T>, args: Bundle? = null): T? {
        if (context == null) {
            return null
        }
        return cls.newInstance().apply { showWithTag(fm, args, cls.name) }
    }
}
