/*
 * Gives milliseconds elapsed since this object was first initialized, read from a monotonic source
 * that wall-clock changes do not affect.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlin.time.TimeSource

internal object MonotonicInputContextClock : InputContextClock {
    private val origin: TimeSource.Monotonic.ValueTimeMark = TimeSource.Monotonic.markNow()

    override fun nowMillis(): Long = origin.elapsedNow().inWholeMilliseconds
}
