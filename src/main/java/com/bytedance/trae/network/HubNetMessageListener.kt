/*
 * Callback that takes a message's proto value, string data and consecutive-sequence flag.
 */
package com.bytedance.trae.network

interface HubNetMessageListener {
    fun onMessage(proto: Int, data: String, isConsecutiveSeq: Boolean)
}
