/*
 * Dialog fragment base that builds its view model lazily through the subclass's createViewModel
 * and releases it in onDestroy. getDefaultViewModel is a helper that fetches a model from
 * ViewModelProviders and attaches the context.
 */
package com.yy.yinfu.arch.dialog

import android.arch.lifecycle.ViewModelProviders
import com.yy.yinfu.arch.viewmodel.AppViewModel

abstract class BaseVMDialogFragment<T : AppViewModel> : BaseDialogFragment() {
    /**
     * The model is created on first access to viewModel, not at construction.
     */
    private val viewModelLazy: Lazy<T> = lazy { createViewModel() }

    val viewModel: T
        get() = viewModelLazy.value

    abstract fun createViewModel(): T


    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()
    }

    fun getDefaultViewModel(klass: Class<T>): T = ViewModelProviders.of(this)
            .get(klass).apply { attachContext(context) }

}
