package com.bytedance.android.sdk.bdticketguard.math

import android.util.Base64

import java.io.ByteArrayOutputStream
import java.math.BigInteger

/**
 * Minimal ASN.1 DER encoder.
 *
 * DER encoding notes:
 * - SET elements are sorted by their DER encoding (byte by byte).
 * - Length uses short form for < 128 bytes, long form otherwise.
 */
object Asn1DerEncoder {

    private fun encodeLength(len: Int): ByteArray {
        require(len >= 0)
        return if (len < 128) {
            byteArrayOf(len.toByte())
        } else {
            var n = 0; var t = len
            while (t != 0) { n++; t = t ushr 8 }
            ByteArray(1 + n).also { a ->
                a[0] = (0x80 or n).toByte()
                for (i in 0 until n) a[n - i] = ((len ushr (i * 8)) and 0xFF).toByte()
            }
        }
    }

    private fun tlv(tag: Int, value: ByteArray): ByteArray {
        val len = encodeLength(value.size)
        return ByteArray(1 + len.size + value.size).also { out ->
            out[0] = (tag and 0xFF).toByte()
            len.copyInto(out, 1)
            value.copyInto(out, 1 + len.size)
        }
    }

    private fun concat(elements: List<ByteArray>): ByteArray =
        ByteArray(elements.sumOf { it.size }).also { out ->
            var off = 0
            for (el in elements) { el.copyInto(out, off); off += el.size }
        }

    /**
     * Builds a DER SEQUENCE ({30}).
     *
     * SEQUENCE is an *ordered* container — element order must match the schema.
     * No sorting is needed or applied.
     */
    fun sequence(vararg elements: ByteArray): ByteArray =
        tlv(0x30, concat(elements.toList()))

    /**
     * Builds a DER SET ({31}).
     *
     * SET is an *unordered* container, but DER (Distinguished Encoding Rules) mandates
     * that elements are sorted by their full encoded byte representation in ascending
     * lexicographic order. This is required for canonical form.
     */
    fun setOf(vararg elements: ByteArray): ByteArray {
        val sorted = elements.toList().sortedWith { a, b ->
            // Lexicographic comparison as unsigned bytes
            val len = minOf(a.size, b.size)
            for (i in 0 until len) {
                val ia = a[i].toInt() and 0xFF
                val ib = b[i].toInt() and 0xFF
                if (ia != ib) return@sortedWith ia - ib
            }
            a.size - b.size
        }
        return tlv(0x31, concat(sorted))
    }

    /**
     * Implicit SET for [N] IMPLICIT SET tagged types.
     * tagNo 0..30 → {(0xA0+tagNo)}, elements sorted in DER order.
     */
    fun implicitSetOf(tagNo: Int, vararg elements: ByteArray): ByteArray {
        require(tagNo in 0..30) { "Only short-form context-specific tags supported" }
        val sorted = elements.toList().sortedWith { a, b ->
            // Lexicographic comparison as unsigned bytes
            val len = minOf(a.size, b.size)
            for (i in 0 until len) {
                val ia = a[i].toInt() and 0xFF
                val ib = b[i].toInt() and 0xFF
                if (ia != ib) return@sortedWith ia - ib
            }
            a.size - b.size
        }
        return tlv(0xA0 + tagNo, concat(sorted))
    }

    fun oid(dotted: String): ByteArray {
        val parts = dotted.split('.').map { it.toLong() }
        require(parts.size >= 2) { "Invalid OID: $dotted" }
        val first = parts[0]; val second = parts[1]
        require(first in 0..2) { "Invalid OID first arc: $dotted" }
        require(second in 0..39 || first == 2L) { "Invalid OID second arc: $dotted" }
        val out = ByteArrayOutputStream()
        out.write((first * 40 + second).toInt())
        for (i in 2 until parts.size) {
            val v = parts[i]
            require(v >= 0) { "$dotted" }
            // Base-128 digits, least significant first; all but the last carry the continuation bit
            val bytes = mutableListOf<Int>()
            bytes.add((v and 0x7F).toInt())
            var rem = v ushr 7
            while (rem != 0L) { bytes.add((0x80L or (rem and 0x7F)).toInt()); rem = rem ushr 7 }
            for (b in bytes.indices.reversed()) out.write(bytes[b])
        }
        return tlv(0x06, out.toByteArray())
    }

    fun integer(value: BigInteger): ByteArray = tlv(0x02, value.toByteArray())

    fun boolean(v: Boolean): ByteArray = tlv(0x01, byteArrayOf(if (v) 0xFF.toByte() else 0))

    fun octetString(bytes: ByteArray): ByteArray = tlv(0x04, bytes)

    fun bitString(bytes: ByteArray, unusedBits: Int = 0): ByteArray {
        require(unusedBits in 0..7)
        return tlv(0x03, ByteArray(1 + bytes.size).also { out ->
            out[0] = unusedBits.toByte()
            bytes.copyInto(out, 1)
        })
    }

    fun utf8String(s: String): ByteArray = tlv(0x0C, s.toByteArray(Charsets.UTF_8))

    fun printableString(s: String): ByteArray = tlv(0x13, s.toByteArray(Charsets.US_ASCII))

    fun pemEncode(type: String, der: ByteArray): String {
        val b64 = Base64.encodeToString(der, Base64.NO_WRAP)
        return buildString {
            append("-----BEGIN $type-----\n")
            var i = 0
            while (i < b64.length) {
                val end = minOf(i + 64, b64.length)
                append(b64, i, end); append("\n"); i = end
            }
            append("-----END $type-----\n")
        }
    }
}
