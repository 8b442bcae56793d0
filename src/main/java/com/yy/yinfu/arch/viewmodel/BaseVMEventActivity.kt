/*
 * Subscribes the activity to the Sly bus right after super.onCreate and unsubscribes it before
 * super.onDestroy, so it gets messages only between the two.
 */
package com.yy.yinfu.arch.viewmodel

import android.os.Bundle
import tv.athena.core.sly.Sly

/**
 * A view-model activity that takes bus messages (its `@MessageBinding` methods) while it lives.
 */
abstract class BaseVMEventActivity<T : AppViewModel> : BaseVMActivity<T>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sly.instance.subscribe(this)
    }

    override fun onDestroy() {
        Sly.instance.unSubscribe(this)
        super.onDestroy()
    }
}
