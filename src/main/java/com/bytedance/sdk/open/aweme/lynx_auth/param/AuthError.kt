/*
 * Holds compile-time error codes for the authorization flow, with message strings for some of them
 * that pair by name, such as ERROR_NOT_SUPPORT with MSG_NOT_SUPPORT.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.param

object AuthError {

    const val ERROR_CERT_SCHEMA = 30003

    const val MSG_CERT_SCHEMA = "认证页面错误"

    const val ERROR_CODE_UN_LOGIN = 2190019

    const val ERROR_CODE_GUEST_MODE = 2190017

    const val ERROR_CODE_TEENAGER = 2190016

    /**
     * The negative codes from -4 to -7 cover silent-auth outcomes and sit beside the negative
     * network code -3, apart from the positive codes.
     */
    const val ERROR_CODE_SILENT_AUTH_HAS_RELATIONSHIP_INFO = -7

    const val ERROR_CODE_SILENT_AUTH_HAS_RISK_INFO = -6

    const val ERROR_CODE_SILENT_AUTH_QUOTA_SCOPES = -5

    const val ERROR_CODE_SILENT_AUTH_CAN_NOT_SKIP = -4

    const val ERROR_PREVIEW_MODE = 29002012

    const val ERROR_CODE_TICKET_NOT_MATCH = 20001

    const val ERROR_PREVIEW_NOT_ALLOW_AUTH = 30004

    const val MSG_PREVIEW_NOT_ALLOW_AUTH = "当前处于预览模式，不可授权"

    const val ERROR_CODE_NET = -3

    const val ERROR_CODE_APP_FORBIDDEN = 10023

    const val ERROR_NOT_SUPPORT = 30001

    const val MSG_NOT_SUPPORT = "当前版本不支持,请升级到最新版本"

    const val ERROR_WAIT_CERT = 30002

    const val MSG_WAIT_CERT = "认证中，请等待"
}
