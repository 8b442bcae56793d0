/*
 * Each observer is wrapped; setValue raises a pending flag, and a wrapper passes the value on only
 * if it is the one that clears that flag.
 */
package com.yy.yinfu.arch.livedata

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A LiveData for one-off events: each value set reaches the observer once, and is not
 * delivered again to an observer that starts observing later.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        // compareAndSet lets one wrapper through, so with two observers only one gets each value,
        // and a value delivered again after rotation finds the flag already clear.
        super.observe(owner, Observer { if (pending.compareAndSet(true, false)) observer.onChanged(it) })
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
