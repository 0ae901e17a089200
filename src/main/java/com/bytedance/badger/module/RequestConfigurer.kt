/*
 * Writes the token and then the timestamp into a request builder as two longs; the token must be
 * non-null when invoked.
 */
package com.bytedance.badger.module

import com.bytedance.badger.tlv.RequestBuilder

internal class RequestConfigurer(private val token: Long?, private val timestamp: Long) : (RequestBuilder) -> Unit {
    override fun invoke(builder: RequestBuilder) {
        builder.putLong(token!!)
        builder.putLong(timestamp)
    }
}
