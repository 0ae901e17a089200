/*
 * Block that writes the given root path into a RequestBuilder as a string.
 */
package com.bytedance.badger

import com.bytedance.badger.tlv.RequestBuilder

internal class WriteRootPathBlock(private val rootPath: String) : Function1<RequestBuilder, Unit> {

    override fun invoke(p1: RequestBuilder) {
        p1.putString(rootPath)
    }
}
