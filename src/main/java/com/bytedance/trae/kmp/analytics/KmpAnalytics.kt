/*
 * Holds one process-wide analytics handler that report forwards each event to; configure replaces
 * it, and until then reports go to NoopKmpAnalyticsHandler.
 */
package com.bytedance.trae.kmp.analytics

object KmpAnalytics {
    private var handler: KmpAnalyticsHandler = NoopKmpAnalyticsHandler

    fun configure(handler: KmpAnalyticsHandler) {
        this.handler = handler
    }

    fun report(
        event: String,
        params: Map<String, Any?>,
    ) {
        handler.report(event = event, params = params)
    }
}
