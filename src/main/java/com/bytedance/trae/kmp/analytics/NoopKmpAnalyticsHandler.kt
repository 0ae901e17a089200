/*
 * A stateless singleton whose report ignores both the event name and the parameter map.
 */
package com.bytedance.trae.kmp.analytics

/** Drops every report; the handler until the host configures its own. */
internal object NoopKmpAnalyticsHandler : KmpAnalyticsHandler {
    override fun report(event: String, params: Map<String, Any?>) = Unit
}
