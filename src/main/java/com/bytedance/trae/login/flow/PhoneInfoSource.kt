/*
 * Labels how phone info was obtained: cached, awaited, freshly started or retried.
 */
package com.bytedance.trae.login.flow

enum class PhoneInfoSource {
    CACHE_HIT,
    WAIT_IN_FLIGHT,
    STARTED,
    RETRIED
}
