package tv.athena.annotation

/**
 * Marks a method that takes bus messages of its parameter's type, through the class's generated
 * `X$$SlyBinder`.
 */
@Target(AnnotationTarget.FUNCTION)
annotation class MessageBinding
