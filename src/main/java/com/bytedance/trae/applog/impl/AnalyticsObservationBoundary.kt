package com.bytedance.trae.applog.impl

import org.json.JSONObject

/**
 * Analytics observation boundary.
 *
 * A record-and-continue hook: it returns nothing to the caller and does not
 * affect how the event is sent.
 */
object AnalyticsObservationBoundary {

    /**
     * Observation point for an analytics event. Currently does nothing with the
     * event or its params.
     */
    @Suppress("UNUSED_PARAMETER")
    fun record(event: String, params: JSONObject?) {
    }
}
