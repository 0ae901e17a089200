/*
 * Formats a number's low byte as two lowercase hex digits, e.g. 10 -> "0a".
 */
package com.bytedance.badger.module

internal object HexByteFormatterTwo : (Number) -> String {
    override fun invoke(p1: Number): String {
        return String.format("%02x", p1.toByte())
    }
}
