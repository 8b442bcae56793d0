package com.yy.yinfu.arch.dialog

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import com.yy.yinfu.arch.viewmodel.AppViewModel

/**
 * A SimpleDialogFragment with a view model, made by obtainViewModule and bound to the dialog's
 * context when it attaches.
 */
abstract class SimpleVMDialogFragment<T : AppViewModel> : SimpleDialogFragment() {
    val viewModel: T by lazy { obtainViewModule() }

    abstract fun obtainViewModule(): T

    /** Scoped to this dialog. */
    fun createViewModel(klass: Class<T>): T = ViewModelProviders.of(this).get(klass)

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        viewModel.bindContext(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()
    }
}
