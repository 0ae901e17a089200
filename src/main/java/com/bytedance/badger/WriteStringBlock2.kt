/*
 * Block that writes its fixed text into a RequestBuilder as one string.
 */
package com.bytedance.badger

import com.bytedance.badger.tlv.RequestBuilder

internal class WriteStringBlock2(private val text: String) : Function1<RequestBuilder, Unit> {

    override fun invoke(p1: RequestBuilder) {
        p1.putString(text)
    }
}
