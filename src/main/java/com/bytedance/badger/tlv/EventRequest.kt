/*
 * Holds a decoded native reply: header bytes, event id and its TLV nodes.
 */
package com.bytedance.badger.tlv

data class EventRequest(
    val version: Int,
    val flags: Int,
    val eventId: Int,
    val nodes: List<TlvNode>,
)
