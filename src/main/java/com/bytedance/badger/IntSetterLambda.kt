/*
 * Builds a function that writes the captured Int into a RequestBuilder.
 */
package com.bytedance.badger

import com.bytedance.badger.tlv.RequestBuilder

fun IntSetterLambda(value: Int) = fun(rb: RequestBuilder) {
    rb.putInt(value)
}
