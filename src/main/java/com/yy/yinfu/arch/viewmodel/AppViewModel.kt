/*
 * Adds a one-time setup hook and a clear hook to AndroidViewModel: bindContext fires the setup
 * once, and onCleared forwards to onViewModelDestroy.
 */
package com.yy.yinfu.arch.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.content.Context

/**
 * Base of the app's view models; the view that owns one binds its context, and
 * onViewModelCreate runs with the first context bound.
 */
abstract class AppViewModel(app: Application) : AndroidViewModel(app) {
    private var created = false

    open fun onViewModelCreate(context: Context) {
    }

    fun bindContext(context: Context?) {
        // A null context does not use up the single call, so a later bind with a real context
        // still runs setup; binding again after rotation, with a new context, runs nothing.
        if (!created && context != null) {
            created = true
            onViewModelCreate(context)
        }
    }

    fun attachContext(context: Context?) = bindContext(context)

    /** Called when the owning view is destroyed. */
    open fun release() {
    }

    /** Called once, when the model is cleared with its owner for good. */
    open fun onViewModelDestroy() {
    }

    override fun onCleared() {
        onViewModelDestroy()
    }
}
