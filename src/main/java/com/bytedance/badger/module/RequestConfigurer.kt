package com.bytedance.badger.module

import com.bytedance.badger.ParamScope

internal class RequestConfigurer(private val token: Long?, private val timestamp: Long) : (ParamScope.RequestBuilder) -> Unit {
    override fun invoke(builder: ParamScope.RequestBuilder) {
        // The token must be non-null here, or !! throws. The token is always written before the
        // timestamp.
        builder.putLong(token!!)
        builder.putLong(timestamp)
    }
}
