// Stands in for the maker's container kit: the objects a load hands to its engine, one per class.
package com.bytedance.ies.bullet.core.model.context

class ContextProviderFactory {
    private val holders = java.util.concurrent.ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> registerHolder(clazz: Class<T>, instance: T) {
        holders[clazz] = instance
    }

    fun <T : Any> provideInstance(clazz: Class<T>): T? = holders[clazz]?.let(clazz::cast)
}
