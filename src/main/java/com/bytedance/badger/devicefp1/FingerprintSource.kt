/*
 * Base type of the interchangeable fingerprint sources. A subclass implements the whole lifecycle,
 * and callers reach it only through these six members.
 */
package com.bytedance.badger.devicefp1

import android.content.Context

/**
 * One place a device fingerprint can come from (the keystore provider, the vendor service).
 * DeviceFp1Task runs it as: init, isAvailable (reset when false), collectFingerprint.
 */
abstract class FingerprintSource {
    /**
     * SourceRetryTask passes this name to reportDs0Failure as the source label when an attempt
     * throws.
     */
    abstract fun getSourceName(): String

    abstract fun init(context: Context)

    abstract fun isAvailable(): Boolean

    abstract fun reset()

    abstract fun collectFingerprint(context: Context): String

    abstract fun remove(): Boolean
}
