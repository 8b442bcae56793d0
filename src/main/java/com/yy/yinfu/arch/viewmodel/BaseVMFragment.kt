/*
 * Gives a fragment a lazily created view model of type T, bound to its context in onAttach and
 * released in onDestroy.
 */
package com.yy.yinfu.arch.viewmodel

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import com.yy.yinfu.arch.permission.PermissionFragment

abstract class BaseVMFragment<T : AppViewModel> : PermissionFragment() {

    val viewModel: T by lazy { obtainViewModule() }

    abstract fun obtainViewModule(): T

    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        viewModel.bindContext(context)
    }

    /**
     * Scoped to this fragment, not its activity.
     */
    fun obtainViewModel(klass: Class<T>): T {
        return ViewModelProviders.of(this).get(klass)
    }
}
