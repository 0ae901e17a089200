package com.bytedance.badger.event

/**
 * When an event was first recorded after START and when it was last recorded (unix ms).
 */
internal class EventTiming(
    val createTimeMs: Long,
    var updateTimeMs: Long
)
