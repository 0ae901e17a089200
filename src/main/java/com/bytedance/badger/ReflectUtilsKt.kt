/*
 * Resolves a singleton by class name. It tries the static INSTANCE field of a Kotlin object first,
 * then a public static getInstance(), and otherwise throws IllegalStateException.
 */
@file:JvmName("ReflectUtilsKt")

package com.bytedance.badger

internal fun getObjectInstance(className: String): Any {
    // Throws ClassNotFoundException if the name cannot be loaded, and that exception is not caught
    // here.
    val clazz = Class.forName(className)
    return try {
        clazz.getDeclaredField("INSTANCE").apply {
            isAccessible = true
        }.get(null)!!
    } catch (e: NoSuchFieldException) {
        try {
            // Fallback to getInstance() method if INSTANCE field not found
            val getInstanceMethod = clazz.getMethod("getInstance")
            getInstanceMethod.invoke(null)!!
        } catch (e: NoSuchMethodException) {
            throw IllegalStateException("Class $className is not a singleton or object class", e)
        }
    }
}
