package com.yy.yinfu.arch.viewmodel

import android.os.Bundle
import tv.athena.core.sly.Sly

/**
 * A view-model fragment that takes bus messages (its `@MessageBinding` methods) while it lives.
 */
abstract class BaseVMEventFragment<T : AppViewModel> : BaseVMFragment<T>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sly.instance.subscribe(this)
    }

    override fun onDestroy() {
        Sly.instance.unSubscribe(this)
        super.onDestroy()
    }

    /** A user's action acts only while the fragment is in its activity. */
    fun isActionAllowed(): Boolean = isAdded && activity?.isFinishing == false
}
