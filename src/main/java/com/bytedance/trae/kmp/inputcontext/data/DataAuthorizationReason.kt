package com.bytedance.trae.kmp.inputcontext.data

/** Data access authorization requirement. */
enum class DataAuthorizationReason {
    /** Login is required before the data can be read. */
    LOGIN_REQUIRED,

    /** Access to this data has to be granted before it can be read. */
    GRANT_REQUIRED,
}
