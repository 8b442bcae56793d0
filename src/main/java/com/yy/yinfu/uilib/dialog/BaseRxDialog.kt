/*
 * Shared base of the app's dialogs: subclasses supply a layout id, and show or dismissDialog put
 * the fragment on screen or take it off.
 */
package com.yy.yinfu.uilib.dialog

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.trello.rxlifecycle2.components.support.RxDialogFragment

/**
 * A dialog that shows its layout, shown from any screen.
 */
abstract class BaseRxDialog : RxDialogFragment() {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    /**
     * The class's simple name becomes the fragment tag.
     */
    fun show(activity: FragmentActivity) = show(activity.supportFragmentManager, javaClass.simpleName)

    /** context is the showing screen, a FragmentActivity. */
    fun show(context: Context?) = show(context as FragmentActivity)

    /**
     * Dismisses even after the host's state is saved, where a plain dismiss would throw.
     */
    fun dismissDialog() = dismissAllowingStateLoss()

    /**
     * Throws before onCreateView or after the view is destroyed.
     */
    fun requireView(): View = view ?: throw IllegalStateException("$this has no view")
}
