/*
 * Holds a fixed list of request parameter names and answers whether a given name is on it.
 */
package com.bytedance.sdk.account.safety

object ParamLimit {

    private val RESERVED_KEYS = listOf(
        "passport-sdk-version",
        "use_new_token_expire_rule",
        "request_from_account_sdk",
        "is_from_ttaccountsdk",
        "account_sdk_source",
        "passport_support_flow",
        "multi_login",
        "first_beat"
    )


    @JvmStatic
    fun isReservedKey(key: String): Boolean {
        // Exact, case-sensitive match against the list, so "Multi_login" does not match
        // "multi_login".
        return RESERVED_KEYS.contains(key)
    }
}
