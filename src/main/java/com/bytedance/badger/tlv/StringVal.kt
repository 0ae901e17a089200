/*
 * Holds the UTF-8 text TlvReader decodes from a type 0x03 entry.
 */
package com.bytedance.badger.tlv

data class StringVal(val value: String) : TlvNode()
