/*
 * Holds the raw bytes that TlvReader decodes from a type 0x04 entry.
 */
package com.bytedance.badger.tlv

data class BytesVal(val value: ByteArray) : TlvNode()
