// Stand-in for the maker's JS-bridge registry: param and result models are interfaces; an instance
// is a proxy over a map, each annotated getter/setter reading/writing its key path.
package com.bytedance.sdk.xbridge.cn.registry.core.utils

import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeParamField
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

internal class XModelHandler(val values: MutableMap<String, Any?>) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        val field = method.getAnnotation(XBridgeParamField::class.java)
        return when {
            field != null && field.isGetter -> values[field.keyPath]
            field != null -> values.put(field.keyPath, args?.get(0)).let { null }
            method.name == "toString" -> values.toString()
            method.name == "hashCode" -> System.identityHashCode(proxy)
            method.name == "equals" -> proxy === args?.get(0)
            else -> null
        }
    }
}

/** A model of the interface [clazz] holding [values] (key path → value). */
fun <T> createXModel(clazz: Class<T>, values: Map<String, Any?> = emptyMap()): T =
    clazz.cast(Proxy.newProxyInstance(clazz.classLoader, arrayOf(clazz), XModelHandler(values.toMutableMap())))

/** The values a model holds, by key path. */
fun xModelValues(model: Any): Map<String, Any?> = (Proxy.getInvocationHandler(model) as XModelHandler).values
