/*
 * Writes two ints into a RequestBuilder, the first value and then the second, in constructor
 * order.
 */
package com.bytedance.badger

import com.bytedance.badger.tlv.RequestBuilder

internal class WriteIntPairBlock(private val firstValue: Int, private val secondValue: Int) : Function1<RequestBuilder, Unit> {

    override fun invoke(p1: RequestBuilder) {
        p1.putInt(firstValue)
        p1.putInt(secondValue)
    }
}
