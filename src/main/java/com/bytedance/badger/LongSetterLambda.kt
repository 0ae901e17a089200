/*
 * Builds a function that writes the captured Long into a RequestBuilder.
 */
package com.bytedance.badger

import com.bytedance.badger.tlv.RequestBuilder

fun LongSetterLambda(value: Long) = fun(rb: RequestBuilder) {
    rb.putLong(value)
}
