/*
 * Separates invalid phone info from a failed request for it.
 */
package com.bytedance.trae.login.flow

enum class PhoneInfoUnavailableReason {
    INVALID_INFO,
    REQUEST_FAILED
}
