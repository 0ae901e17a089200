/*
 * Defines the attestation type codes and a check that throws a local attestation exception when
 * its condition fails.
 */
@file:JvmName("AttestationResultKt")

package com.bytedance.android.sdk.bdticketguard

const val ATTEST_TYPE_UNKNOWN = 0
const val ATTEST_TYPE_NORMAL = 1
const val ATTEST_TYPE_ALTERNATE = 2
const val ATTEST_TYPE_BOTH = 3
internal inline fun attestationCheck(
    value: Boolean,
    crossinline lazyCodeAndMessage: () -> Pair<Int, String>
) {
    if (!value) {
        // The code and message are built only on failure.
        val (code, message) = lazyCodeAndMessage()
        throw AttestationLocalException(code, message)
    }
}
