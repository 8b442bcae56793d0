package com.yy.yinfu.arch.viewmodel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A fragment that keeps its content view, with its view model from
 * obtainViewModule or, where a subclass gives that instead, getAppViewModel.
 */
abstract class BaseVMEventFragment<T : AppViewModel> : BaseVMFragment<T>() {
    var contentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        super.onCreateView(inflater, container, savedInstanceState).also { contentView = it }

    override fun obtainViewModule(): T = getAppViewModel()

    open fun getAppViewModel(): T = throw IllegalStateException("${javaClass.name} gives no view model")

    open fun findChildView(id: Int): View? = view?.findViewById(id)

    open fun clearViews() {
    }
}
