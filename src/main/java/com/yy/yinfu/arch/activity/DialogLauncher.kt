/*
 * Creates a dialog fragment of a given class, tags it with the class name, shows it and returns it
 * so the caller keeps a handle.
 */
package com.yy.yinfu.arch.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager

/** Shows a new dialog of a class, with its arguments; none while the screen's state is saved. */
object DialogLauncher {
    fun <T : DialogFragment> show(context: Context?, fm: FragmentManager, cls: Class<T>, args: Bundle? = null): T? {
        // A commit after the state is saved would throw IllegalStateException, so the call returns
        // null and shows nothing.
        if (context == null || fm.isStateSaved) {
            return null
        }
        return cls.newInstance().apply {
            arguments = args
            show(fm, cls.name)
        }
    }
}
