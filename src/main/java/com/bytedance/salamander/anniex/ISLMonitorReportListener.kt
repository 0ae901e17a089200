/*
 * Declares a callback that receives an event name, a non-null parameter map and a status string.
 */
package com.bytedance.salamander.anniex

interface ISLMonitorReportListener {
    fun onEventReport(eventName: String, params: Map<String, Any>, eventStatus: String)
}
