/*
 * Extension properties and clock functions wrap raw Long readings in Millis or Nanos, and toYmdHms
 * formats a Millis value as a millisecond-precision timestamp string.
 */
package com.bytedance.sdk.account.utils

import java.text.SimpleDateFormat

val Int.ms: Millis get() = Millis(this.toLong())
val Long.ms: Millis get() = Millis(this)
val Int.ns: Nanos get() = Nanos(this.toLong())
val Long.ns: Nanos get() = Nanos(this)

/**
 * SimpleDateFormat keeps mutable parse state and is not thread-safe.
 */
private val ymdFormat by threadLocalLazy {
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
}
fun nanoTime(): Nanos {
    return Nanos(System.nanoTime())
}

fun currentTimeMillis(): Millis {
    return Millis(System.currentTimeMillis())
}

fun elapsedRealtime(): Millis {
    return Millis(android.os.SystemClock.elapsedRealtime())
}

fun Millis.toYmdHms(): String {
    return ymdFormat.format(value)
}
