/*
 * Lists the failure kinds a login screen can present, which the analytics object maps to funnel
 * stage names.
 */
package com.bytedance.trae.login.flow

enum class FailurePresentation {
    SEND_CODE_FAILED,
    PHONE_HISTORY_DELETE_FAILED,
    ONE_CLICK_FAILED,
    TRUSTED_DEVICE_FAILED,
    DOUYIN_SERVICE_UNAVAILABLE,
    DOUYIN_AUTH_FAILED,
    DOUYIN_AUTH_CANCELLED,
    BYTECLOUD_NOT_INTRANET,
    DEVICE_LIMIT,
    LOGIN_FAILED,
}
