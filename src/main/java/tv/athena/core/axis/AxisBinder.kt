/*
 * ServiceManager finds the binder by name and calls buildAxisPoint once per interface.
 */
package tv.athena.core.axis

/**
 * Generated as `I$$AxisBinder` beside a service interface I: builds the implementation.
 */
interface AxisBinder<T> {
    fun buildAxisPoint(clazz: Class<T>): T
}
