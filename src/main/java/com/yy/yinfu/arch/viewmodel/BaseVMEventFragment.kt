/*
 * Extends the view-model fragment with bus subscription from onCreate to onDestroy, a handle on
 * the inflated root view, and a check for whether user actions may still run.
 */
package com.yy.yinfu.arch.viewmodel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.athena.core.sly.Sly

/**
 * A fragment that keeps its content view, with its view model from obtainViewModule or, where a
 * subclass gives that instead, getAppViewModel; it takes bus messages (its `@MessageBinding`
 * methods, through its `X$$SlyBinder`) while it lives.
 */
abstract class BaseVMEventFragment<T : AppViewModel> : BaseVMFragment<T>() {
    /**
     * Set in onCreateView to the view the base class inflates; this class never clears it.
     */
    var contentView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sly.instance.subscribe(this)
    }

    override fun onDestroy() {
        Sly.instance.unSubscribe(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        super.onCreateView(inflater, container, savedInstanceState).also { contentView = it }

    override fun obtainViewModule(): T = getAppViewModel()

    open fun getAppViewModel(): T = throw IllegalStateException("${javaClass.name} gives no view model")

    /**
     * Looks only in the fragment's current view, so it returns null before onCreateView or after
     * the view is gone.
     */
    open fun findChildView(id: Int): View? = view?.findViewById(id)

    open fun clearViews() {
    }

    /** A user's action acts only while the fragment is in its activity. */
    fun isActionAllowed(): Boolean = isAdded && activity?.isFinishing == false
}
