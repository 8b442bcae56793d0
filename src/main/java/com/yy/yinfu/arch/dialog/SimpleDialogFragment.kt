/*
 * Inflates the layout in onCreateView, then sets the position and dimming of the dialog window in
 * onStart; nothing changes when there is no dialog or window.
 */
package com.yy.yinfu.arch.dialog

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A dialog that shows the layout onGetLayoutResId names, where gravity puts it, the screen behind
 * dimmed as dimBehind tells.
 */
abstract class SimpleDialogFragment : BaseDialogFragment() {
    abstract fun onGetLayoutResId(): Int

    open fun gravity(): Int = Gravity.CENTER

    open fun dimBehind(isLand: Boolean): Float = 0.5f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(onGetLayoutResId(), container, false)

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setGravity(gravity())
            // The dim follows the current orientation, so a subclass can dim less in landscape; 0
            // leaves the screen behind undimmed and 1 makes it fully dark.
            setDimAmount(dimBehind(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE))
        }
    }

    fun requireView(): View = view ?: throw IllegalStateException("$this has no view")

    /**
     * Allows state loss, so it does not throw when called after the activity has saved its state.
     */
    fun dismissDialog() = dismissAllowingStateLoss()
}
