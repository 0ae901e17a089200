/*
 * Single-method callback for analytics events, so a lambda can serve as the handler.
 */
package com.bytedance.trae.kmp.analytics

fun interface KmpAnalyticsHandler {
    fun report(
        event: String,
        params: Map<String, Any?>,
    )
}
