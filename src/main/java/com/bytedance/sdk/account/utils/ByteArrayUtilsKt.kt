/*
 * Compares byte arrays through MessageDigest.isEqual and turns them into lowercase hex with two
 * characters per byte.
 */
package com.bytedance.sdk.account.utils

import java.security.MessageDigest

inline fun ByteArray.safeArrayEquals(other: ByteArray): Boolean = MessageDigest.isEqual(this, other)

private val HEX_CHARS = "0123456789abcdef".toCharArray()

fun ByteArray.toHexString(): String {
    val result = CharArray(this.size shl 1)
    var idx = 0
    for (byte in this) {
        // Masking with 0xFF stops negative bytes from sign-extending. For example, byte -1 gives
        // 255 and then "ff", and byte 10 gives "0a". An empty array gives "".
        val int = byte.toInt() and 0xFF
        result[idx++] = HEX_CHARS[int shr 4]
        result[idx++] = HEX_CHARS[int and 0xF]
    }
    return String(result)
}
