/*
 * Builds a fragment of a given class from its class name through Fragment.instantiate, and returns
 * null when the activity is null.
 */
package com.yy.yinfu.arch.activity

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

/** A new fragment of a class, for a screen that is there. */
object FragmentCreator {
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> create(activity: FragmentActivity?, cls: Class<T>): T? =
        activity?.let { Fragment.instantiate(it, cls.name) as T }
}
