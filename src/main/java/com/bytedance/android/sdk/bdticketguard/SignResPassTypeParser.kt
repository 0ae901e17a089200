/*
 * Writes a received header value into a shared string holder, ignoring its key; the latest call
 * wins.
 */
package com.bytedance.android.sdk.bdticketguard

import kotlin.jvm.internal.Ref

internal class SignResPassTypeParser(
    private val signResPassType: Ref.ObjectRef<String?>,
) : (String, String) -> Unit {

    override fun invoke(key: String, value: String) {
        signResPassType.element = value
    }
}
