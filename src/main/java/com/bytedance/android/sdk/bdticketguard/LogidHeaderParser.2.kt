package com.bytedance.android.sdk.bdticketguard

import kotlin.Unit
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class LogidHeaderParser(
    private val logid: Ref.ObjectRef<String?>
) : Lambda<Unit>(2), Function2<String, String, Unit> {
    /**
     * Ignores the header name; each call replaces the previously stored value.
     */
    override fun invoke(header: String, value: String) {
        logid.element = value
    }
}
