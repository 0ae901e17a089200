/*
 * Holds three string keys for authorization metrics: a duration name and two category names.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.constant

object TerminalConstants {

    /** 授权耗时 */
    const val OPENPLATFORM_AUTH_DURATION = "openplatform_auth_duration"

    /** 授权来源 */
    const val CATEGORY_AUTH_FROM = "auth_from"

    /** 授权结果 */
    const val CATEGORY_AUTH_RESULT = "auth_result"
}
