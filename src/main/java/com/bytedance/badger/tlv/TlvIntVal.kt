package com.bytedance.badger.tlv

/**
 * Big-endian 32-bit integer from tag 0x01.
 */
data class TlvIntVal(val value: Int) : TlvNode()
