/*
 * Captures wall-clock millis and monotonic nanos together; subtraction yields both deltas as an
 * EventTimeDiff.
 */
package com.bytedance.sdk.account.log.util

data class EventTime(val millis: Long, val nanos: Long) {

    infix operator fun minus(last: EventTime) = EventTimeDiff(
            millis - last.millis,
            nanos - last.nanos
    )

    companion object {
        fun now() = EventTime(System.currentTimeMillis(), System.nanoTime())
    }
}
