/*
 * Outcomes of the login-state source check: negative codes mark failures, and only MATCH is
 * positive.
 */
package com.bytedance.ies.argus.bean

enum class ArgusLoginStateSourceVerifyReason(override val code: Int, override val strValue: String) :
    IArgusVerifyReason{

    NOT_HTTPS(-3,"not https"),
    CONFIG_IS_EMPTY(-2,"config is empty"),
    NOT_MATCH(-1,"not match white list"),
    MATCH(1,"match white list");

}
