/*
 * Receives the result of an event-triggered report and logs it. Only a successful LOGIN_BUTTON
 * report changes state: it stops SensorWindow while holding EventRecorder.lock, so the stop cannot
 * interleave with recordEvent starting the window.
 */
package com.bytedance.badger.event

import com.bytedance.badger.BadgerLog
import com.bytedance.badger.data.EventReportEnum
import com.bytedance.badger.data.ReportCallback
import com.bytedance.badger.data.ReportResult
import com.bytedance.badger.service.SensorWindow

internal class EventReportCallback(private val event: EventReportEnum) : ReportCallback {
    override fun onResult(result: ReportResult) {
        when (result) {
            is ReportResult.Success -> {
                // Events are compared by their value strings; any other success is only logged.
                if (EventReportEnum.LOGIN_BUTTON.value == event.value) {
                    synchronized(EventRecorder.lock) { SensorWindow.stop() }
                }
                BadgerLog.info("event_behavior# ", "event report success: " +
                        "event=${event.toString()} " +
                        "scene=${result.sceneId} " +
                        "full=${result.isFull}")
            }
            is ReportResult.Failure -> {
                BadgerLog.warn("event_behavior# ", "event report failed: " +
                        "event=${event.toString()} " +
                        "generated=${result.isReportGenerated} " +
                        "err=${result.error.message}")
            }
        }
    }
}
