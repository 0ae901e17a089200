/*
 * One-method hook that lets DeviceFp1 signal readiness without passing data.
 */
package com.bytedance.badger.devicefp1

/** Called by DeviceFp1 once its service is bound (or at once when it already was). */
interface FpCompletionCallback {
    fun onCompleted()
}
