/*
 * Caches one instance per interface. A hit is read without locking; a miss is built under a lock
 * after a second check, so each interface is built only once. Only a missing binder class yields
 * null, and other reflection failures propagate.
 */
package tv.athena.core.service

import tv.athena.core.axis.AxisBinder
import tv.athena.core.axis.AxisLifecycle
import tv.athena.klog.api.KLog
import java.util.concurrent.ConcurrentHashMap

/**
 * Service registry: one implementation per interface, built once by the interface's generated
 * `I$$AxisBinder` and then set going if it is an AxisLifecycle. Null when no binder exists.
 */
object ServiceManager {
    private const val TAG = "ServiceManager"
    private val services = ConcurrentHashMap<Class<*>, Any>()

    val instance: ServiceManager
        get() = this

    @JvmStatic
    fun <T> getService(clazz: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return services[clazz] as T? ?: synchronized(services) {
            services[clazz] as T? ?: try {
                // For IFeedbackService this loads IFeedbackService$$AxisBinder from the same
                // package, which needs a public no-argument constructor.
                val binder = Class.forName(clazz.name + "\$\$AxisBinder").newInstance() as AxisBinder<T>
                binder.buildAxisPoint(clazz)?.also {
                    // The instance is stored before init, so an init on this thread that asks for
                    // its own interface gets this instance and does not build another.
                    services[clazz] = it
                    (it as? AxisLifecycle)?.init()
                }
            } catch (e: ClassNotFoundException) {
                KLog.error(TAG, "no implementation of ${clazz.name}")
                null
            }
        }
    }
}
