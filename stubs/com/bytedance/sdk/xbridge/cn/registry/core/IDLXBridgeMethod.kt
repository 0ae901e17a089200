// Stand-in for the maker's JS-bridge registry (com.bytedance.sdk.xbridge.cn.registry.core): a
// bridge method's name, who may call it, and a page's call of it.
package com.bytedance.sdk.xbridge.cn.registry.core

interface IDLXBridgeMethod {
    enum class Access(val value: String) {
        PUBLIC("public"),
        PRIVATE("private"),
    }

    /** The answer to a page: a code (SUCCESS or a failure code), a message and the result's values. */
    fun interface Callback {
        fun invoke(code: Int, message: String, data: Map<String, Any?>)
    }

    val name: String

    val access: Access

    fun call(bridgeContext: IBDXBridgeContext, params: Map<String, Any?>, callback: Callback)

    companion object {
        const val SUCCESS = 1
    }
}
