/*
 * Block that writes the request's device id as a string, reading it from the request when invoked
 * rather than when built.
 */
package com.bytedance.badger

import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.tlv.RequestBuilder

internal class WriteDeviceIdBlock(private val request: BadgerRequest) : Function1<RequestBuilder, Unit> {

    override fun invoke(p1: RequestBuilder) {
        p1.putString(request.deviceId)
    }
}
