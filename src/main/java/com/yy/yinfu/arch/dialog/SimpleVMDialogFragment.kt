/*
 * Gives the simple dialog a view model that is created lazily on first access, which happens in
 * onCreate when the context is bound, and released in onDestroy.
 */
package com.yy.yinfu.arch.dialog

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.yy.yinfu.arch.viewmodel.AppViewModel

/**
 * A simple dialog with a view model, from obtainViewModule or, where a subclass gives that
 * instead, getAppViewModel; released when the dialog is destroyed.
 */
abstract class SimpleVMDialogFragment<T : AppViewModel> : SimpleDialogFragment() {
    val viewModel: T by lazy { obtainViewModule() }

    open fun obtainViewModule(): T = getAppViewModel()

    /**
     * A subclass must override this or obtainViewModule; otherwise the first access to viewModel,
     * in onCreate, throws.
     */
    open fun getAppViewModel(): T = throw IllegalStateException("${javaClass.name} gives no view model")

    /** Scoped to this dialog. */
    fun createViewModel(klass: Class<T>): T = ViewModelProviders.of(this).get(klass)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.bindContext(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()
    }
}
