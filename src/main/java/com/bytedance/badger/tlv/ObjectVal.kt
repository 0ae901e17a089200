package com.bytedance.badger.tlv

/**
 * Fields between tags 0x10 and 0x11, by position only, with no field names.
 */
data class ObjectVal(val fields: List<TlvNode>) : TlvNode()
