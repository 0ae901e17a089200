/*
 * Outcomes of the Lynx SSR URL check: only NOT_MATCH is negative, so an empty config gets code 1.
 */
package com.bytedance.ies.argus.bean

enum class ArgusLynxSSRUrlVerifyReason(override val code: Int, override val strValue: String) :
    IArgusVerifyReason {

    NOT_MATCH(-1, "not match white list"),
    CONFIG_IS_EMPTY(1, "config is empty"),
    MATCH(2, "match white list");

}
