package com.yy.yinfu.arch.app

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import tv.athena.core.sly.Sly

/** Posts AppLifeEvent when the app (any of its screens) comes to the front or goes to the back. */
object AppLifeObserver : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onFront() = Sly.instance.postMessage(AppLifeEvent(0))

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBack() = Sly.instance.postMessage(AppLifeEvent(1))
}
