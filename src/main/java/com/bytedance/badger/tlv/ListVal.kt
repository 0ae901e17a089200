/*
 * Holds the nodes TlvReader finds between a 0x20 start and its 0x21 end.
 */
package com.bytedance.badger.tlv

data class ListVal(val items: List<TlvNode>) : TlvNode()
