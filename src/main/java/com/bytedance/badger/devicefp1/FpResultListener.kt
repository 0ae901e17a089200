/*
 * A single method that takes the result and the elapsed time in milliseconds.
 */
package com.bytedance.badger.devicefp1

/** Receives the result of a DeviceFp1Task run and how long the run took (0 for a cached result). */
interface FpResultListener {
    fun onResult(result: DeviceFp1Result, durationMs: Long)
}
