/*
 * Writes the name as a string and then the request's scene id as an int, in that order. The scene
 * id is read when the block is invoked.
 */
package com.bytedance.badger

import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.tlv.RequestBuilder

internal class WriteStringSceneBlock(private val name: String, private val request: BadgerRequest) :
    Function1<RequestBuilder, Unit> {

    override fun invoke(p1: RequestBuilder) {
        p1.putString(name)
        p1.putInt(request.sceneId)
    }
}
