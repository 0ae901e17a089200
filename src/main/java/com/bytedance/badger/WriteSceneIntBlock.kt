/*
 * Writes the request's scene id and then the given code as two ints. The scene id is read from the
 * request at invoke time.
 */
package com.bytedance.badger

import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.tlv.RequestBuilder

internal class WriteSceneIntBlock(private val request: BadgerRequest, private val code: Int) :
    Function1<RequestBuilder, Unit> {

    override fun invoke(p1: RequestBuilder) {
        p1.putInt(request.sceneId)
        p1.putInt(code)
    }
}
