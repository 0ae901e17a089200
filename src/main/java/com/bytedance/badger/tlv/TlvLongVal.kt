package com.bytedance.badger.tlv

/**
 * Big-endian 64-bit integer from tag 0x02.
 */
data class TlvLongVal(val value: Long) : TlvNode()
