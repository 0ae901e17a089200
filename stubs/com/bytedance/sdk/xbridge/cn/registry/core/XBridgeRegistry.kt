// Stand-in for the maker's JS-bridge registry: the bridge methods the host registers, by name; a
// page's call runs the named one (an unknown name fails with NOT_FOUND).
package com.bytedance.sdk.xbridge.cn.registry.core

import java.util.concurrent.ConcurrentHashMap

object XBridgeRegistry {
    const val NOT_FOUND = -2

    private val methods = ConcurrentHashMap<String, IDLXBridgeMethod>()

    fun registerMethod(method: IDLXBridgeMethod) {
        methods[method.name] = method
    }

    fun call(name: String, bridgeContext: IBDXBridgeContext, params: Map<String, Any?>, callback: IDLXBridgeMethod.Callback) {
        val method = methods[name] ?: return callback.invoke(NOT_FOUND, "no bridge method $name", emptyMap())
        method.call(bridgeContext, params, callback)
    }
}
