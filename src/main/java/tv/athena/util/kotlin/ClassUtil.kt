package tv.athena.util.kotlin

/**
 * Log tags from classes.
 */
object ClassUtil {
    /** The simple name of the object's class (the name after the package, for an anonymous class). */
    @JvmStatic
    fun tagOf(any: Any): String = any.javaClass.simpleName.ifEmpty { any.javaClass.name.substringAfterLast('.') }
}
