/*
 * Two-argument callback that records the value it is handed in a shared reference, ignoring the
 * header name.
 */
package com.bytedance.android.sdk.bdticketguard

import kotlin.Unit
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class RemoteStaticSignErrorHeaderParser(
    private val remoteStaticSignError: Ref.ObjectRef<String?>
) : Lambda<Unit>(2), Function2<String, String, Unit> {
    override fun invoke(header: String, value: String) {
        // Only the latest value survives, because every call replaces what the reference already
        // held.
        remoteStaticSignError.element = value
    }
}
