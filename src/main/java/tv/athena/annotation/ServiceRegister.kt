package tv.athena.annotation

/**
 * Marks the implementation of a service interface; ServiceManager reaches it through the
 * interface's `I$$AxisBinder`.
 */
@Target(AnnotationTarget.CLASS)
annotation class ServiceRegister
