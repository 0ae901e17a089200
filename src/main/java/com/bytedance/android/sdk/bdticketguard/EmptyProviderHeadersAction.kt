/*
 * A stateless singleton callback whose invocation does nothing.
 */
package com.bytedance.android.sdk.bdticketguard

internal object EmptyProviderHeadersAction : () -> Unit {

    override fun invoke() {
        // no-op
    }
}
