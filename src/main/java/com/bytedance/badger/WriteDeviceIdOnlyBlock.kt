/*
 * Block that writes only the request's device id string, read from the request at the moment it is
 * invoked.
 */
package com.bytedance.badger

import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.tlv.RequestBuilder

internal class WriteDeviceIdOnlyBlock(private val request: BadgerRequest) :
    Function1<RequestBuilder, Unit> {

    override fun invoke(p1: RequestBuilder) {
        p1.putString(request.deviceId)
    }
}
