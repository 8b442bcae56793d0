package com.yy.yinfu.arch.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A dialog that shows the layout onGetLayoutResId names, where gravity() puts it.
 */
abstract class SimpleDialogFragment : BaseDialogFragment() {
    abstract fun onGetLayoutResId(): Int

    open fun gravity(): Int = Gravity.CENTER

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(onGetLayoutResId(), container, false)

    override fun onStart() {
        super.onStart()
        dialog?.window?.setGravity(gravity())
    }

    fun requireView(): View = view ?: throw IllegalStateException("$this has no view")

    fun dismissDialog() = dismissAllowingStateLoss()
}
