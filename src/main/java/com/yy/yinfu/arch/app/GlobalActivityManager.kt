/*
 * Tracks the most recently created or resumed activity through lifecycle callbacks that init
 * registers, and hands it out through getActivity; the weak reference lets a finished screen be
 * collected, so callers must handle null.
 */
package com.yy.yinfu.arch.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Keeps the activity on top, for what shows a dialog without a screen of its own.
 */
object GlobalActivityManager {
    private var top: WeakReference<Activity>? = null

    fun init(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                top = WeakReference(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                top = WeakReference(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Cleared only when the destroyed activity is still the tracked one, so an older
                // screen dying later leaves the newer one in place.
                if (top?.get() === activity) top = null
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    @JvmStatic
    fun getActivity(): Activity? = top?.get()
}
