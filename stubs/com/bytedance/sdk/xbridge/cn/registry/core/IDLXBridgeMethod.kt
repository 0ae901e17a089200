// Stand-in for the maker's JS-bridge registry (com.bytedance.sdk.xbridge.cn.registry.core): a
// bridge method's name and who may call it.
package com.bytedance.sdk.xbridge.cn.registry.core

interface IDLXBridgeMethod {
    enum class Access {
        PUBLIC,
        PRIVATE,
    }

    val name: String

    val access: Access
}
