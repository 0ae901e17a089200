/*
 * Parses a DER-encoded ECDSA signature, a SEQUENCE of two INTEGERs, into (r, s). Local helpers
 * share one cursor, idx, and throw IllegalArgumentException on any wrong tag, length or bounds.
 */
package com.bytedance.android.sdk.bdticketguard.key

import java.math.BigInteger

/**
 * 解析 ECDSA 签名的 DER 编码，返回 (r, s)。
 */
internal object DerEcdsaSignature {
    fun decode(der: ByteArray): Pair<BigInteger, BigInteger> {
        var idx = 0

        fun readByte(): Int {
            if (idx >= der.size) throw IllegalArgumentException("DER truncated")
            return der[idx++].toInt() and 0xFF
        }

        // A first byte below 0x80 is the length itself; otherwise its low bits count 1 to 4
        // following length bytes, e.g. 0x81 0x48 gives 72.
        fun readLen(): Int {
            val first = readByte()
            if ((first and 0x80) == 0) return first
            val n = first and 0x7F
            if (n == 0 || n > 4) throw IllegalArgumentException("Unsupported DER length")
            var len = 0
            repeat(n) {
                len = (len shl 8) or readByte()
            }
            return len
        }

        fun readBytes(n: Int): ByteArray {
            if (n < 0 || idx + n > der.size) throw IllegalArgumentException("DER length out of range")
            val r = der.copyOfRange(idx, idx + n)
            idx += n
            return r
        }

        if (readByte() != 0x30) throw IllegalArgumentException("Expected SEQUENCE")
        val seqLen = readLen()
        // end is the offset where the SEQUENCE claims to finish, checked against the array size.
        val end = idx + seqLen
        if (end > der.size) throw IllegalArgumentException("DER SEQUENCE length out of range")

        fun readInteger(): BigInteger {
            if (readByte() != 0x02) throw IllegalArgumentException("Expected INTEGER")
            val len = readLen()
            val bs = readBytes(len)
            var i = 0
            // Leading zero bytes, such as a 0x00 sign pad, are dropped and the rest read as
            // unsigned; all zeros gives ZERO.
            while (i < bs.size && bs[i] == 0.toByte()) i++
            return if (i >= bs.size) BigInteger.ZERO else BigInteger(1, bs.copyOfRange(i, bs.size))
        }

        val r = readInteger()
        val s = readInteger()
        // Bytes left inside the SEQUENCE after s are skipped by moving to end.
        if (idx != end) {
            // 跳到 SEQUENCE 声明的结束位置
            idx = end
        }
        // Nothing may follow the SEQUENCE.
        if (idx != der.size) {
            throw IllegalArgumentException("Unexpected trailing bytes in DER signature")
        }
        return r to s
    }
}
