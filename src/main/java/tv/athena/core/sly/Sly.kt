/*
 * Keeps subscriber/dispatcher pairs. subscribe builds a binder by reflection, postMessage hands a
 * message to every dispatcher that takes it, and unSubscribe drops the pair. The copy-on-write
 * list lets these calls come from different threads, and each post walks a snapshot of the list.
 */
package tv.athena.core.sly

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's event bus. A subscriber's `@MessageBinding` methods are reached through its
 * generated `X$$SlyBinder`.
 */
class Sly private constructor() {
    private val dispatchers = CopyOnWriteArrayList<Pair<Any, MessageDispatcher>>()

    fun subscribe(target: Any) {
        // Identity decides duplicates, not equals, so subscribing the same object twice adds only
        // one pair.
        if (dispatchers.any { it.first === target }) return
        val dispatcher = MessageDispatcher()
        // a class with no @MessageBinding method, itself or in a superclass, has no binder: it takes no messages
        val binderClass = generateSequence<Class<*>>(target.javaClass) { it.superclass }.firstNotNullOfOrNull {
            try {
                Class.forName(it.name + "\$\$SlyBinder")
            } catch (e: ClassNotFoundException) {
                null
            }
        } ?: return
        // The binder's first declared constructor must take (target, dispatcher) in that order, as
        // AppConfig's binder does.
        dispatcher.binder = binderClass.declaredConstructors.first()
            .newInstance(target, dispatcher) as MessageDispatcher.Binder
        dispatchers.add(target to dispatcher)
    }

    fun unSubscribe(target: Any) {
        dispatchers.removeAll { it.first === target }
    }

    fun postMessage(message: Any) {
        dispatchers.filter { it.second.takes(message) }.forEach { it.second.dispatch(message) }
    }

    companion object {
        val instance = Sly()
    }
}
