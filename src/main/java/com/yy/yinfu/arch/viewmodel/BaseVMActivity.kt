/*
 * Gives an activity a lazily created view model of type T that is bound to it in onCreate and
 * released in onDestroy.
 */
package com.yy.yinfu.arch.viewmodel

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.yy.yinfu.arch.permission.PermissionActivity

abstract class BaseVMActivity<T : AppViewModel> : PermissionActivity() {

    /**
     * Built on first access, at the latest in onCreate.
     */
    val viewModel: T by lazy { obtainViewModel() }

    abstract fun obtainViewModel(): T

    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()
    }

    open override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.bindContext(this)
    }

    fun obtainViewModel(klass: Class<T>): T {
        return ViewModelProviders.of(this).get(klass)
    }

}
