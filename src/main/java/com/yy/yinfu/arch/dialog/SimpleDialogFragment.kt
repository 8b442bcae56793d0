package com.yy.yinfu.arch.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A dialog that shows the layout onGetLayoutResId names.
 */
abstract class SimpleDialogFragment : DialogFragment() {
    abstract fun onGetLayoutResId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(onGetLayoutResId(), container, false)

    fun requireView(): View = view ?: throw IllegalStateException("$this has no view")

    fun dismissDialog() = dismissAllowingStateLoss()
}
