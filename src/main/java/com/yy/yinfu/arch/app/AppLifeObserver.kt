/*
 * Counts the app's started activities to tell when the app as a whole moves between foreground and
 * background, posting an AppLifeEvent on the Sly bus at each change; App registers it once at
 * start-up.
 */
package com.yy.yinfu.arch.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import tv.athena.core.sly.Sly

/** Posts AppLifeEvent when the app (its first screen) comes to the front or (its last) goes to the back. */
object AppLifeObserver : Application.ActivityLifecycleCallbacks {
    /**
     * Activities started but not yet stopped.
     */
    private var started = 0

    override fun onActivityStarted(activity: Activity) {
        // The post-increment compares the old count, so only the step from 0 to 1 posts an event.
        if (started++ == 0) {
            Sly.instance.postMessage(AppLifeEvent(0))
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Switching screens starts the new one before the old one stops, so the count goes 1, 2, 1
        // and nothing is posted.
        if (--started == 0) {
            Sly.instance.postMessage(AppLifeEvent(1))
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
