/*
 * ServiceManager calls init once, right after it builds and stores the service.
 */
package tv.athena.core.axis

/** A service that is set going once it is built. */
interface AxisLifecycle {
    fun init()
}
