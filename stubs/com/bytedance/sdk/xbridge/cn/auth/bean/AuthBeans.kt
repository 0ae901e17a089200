// Stand-in for the maker's JS-bridge SDK: a bridge method's access level as the checkers name it, and a check's outcome.
package com.bytedance.sdk.xbridge.cn.auth.bean

enum class AuthBridgeAccess(val value: String) {
    PUBLIC("public"),
    PRIVATE("private");

    companion object {
        /** An unknown level is treated as the stricter one. */
        fun getAccess(value: String): AuthBridgeAccess = entries.firstOrNull { it.value == value } ?: PRIVATE
    }
}

class AuthResult(val passed: Boolean, var authMsg: String? = null) {
    var authUrl: String? = null
    var authFeId: String? = null
    var needReport: Boolean = true
}
