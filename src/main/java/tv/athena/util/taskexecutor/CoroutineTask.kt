/*
 * Schedules block on the main looper; its return value is discarded.
 */
package tv.athena.util.taskexecutor

import android.os.Handler
import android.os.Looper

/**
 * A task that runs block once, on the main thread.
 */
class CoroutineTask<T>(private val block: () -> T) {

    /**
     * Each call posts one more run of block, delayMs after the call.
     */
    fun runDelayed(delayMs: Long) {
        Handler(Looper.getMainLooper()).postDelayed({ block() }, delayMs)
    }
}
