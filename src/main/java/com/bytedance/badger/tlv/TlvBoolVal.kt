package com.bytedance.badger.tlv

/**
 * One byte from tag 0x05.
 */
data class TlvBoolVal(val value: Boolean) : TlvNode()
