/*
 * Writes an int array into a RequestBuilder as a list, converting it with toList each time.
 */
package com.bytedance.badger

import com.bytedance.badger.tlv.RequestBuilder

internal class WriteIntArrayBlock(private val values: IntArray) : Function1<RequestBuilder, Unit> {

    override fun invoke(p1: RequestBuilder) {
        p1.appendList(values.toList())
    }
}
