/*
 * Wraps a byte array as a block that writes it into a RequestBuilder.
 */
package com.bytedance.badger

import com.bytedance.badger.tlv.RequestBuilder

internal class WriteBytesBlock(private val bytes: ByteArray) : Function1<RequestBuilder, Unit> {

    override fun invoke(p1: RequestBuilder) {
        p1.putBytes(bytes)
    }
}
