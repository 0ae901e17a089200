/*
 * Formats a number's low byte as two lowercase hex digits, e.g. 300 -> "2c".
 */
package com.bytedance.badger.module

internal object HexByteFormatterOne : (Number) -> String {
    override fun invoke(p1: Number): String {
        return String.format("%02x", p1.toByte())
    }
}
