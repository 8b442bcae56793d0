/*
 * Inflates the subclass's layout without attaching it to the container, because the fragment
 * manager adds the returned view itself.
 */
package com.yy.yinfu.arch

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A fragment that shows the layout getLayoutId names.
 */
abstract class BaseFragment : Fragment() {
    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    /**
     * Throws instead of returning null when called before onCreateView or after the view is
     * destroyed.
     */
    fun requireView(): View = view ?: throw IllegalStateException("$this has no view")
}
