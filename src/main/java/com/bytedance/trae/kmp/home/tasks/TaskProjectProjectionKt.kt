/*
 * Implements SHA-256 using only Kotlin integer arithmetic and is used to derive section group
 * tokens. The input is padded to whole 64-byte blocks. Each block is expanded into a 64-word
 * schedule, run through 64 rounds, and then added into the eight-word running state, which is
 * finally printed as hex.
 */
package com.bytedance.trae.kmp.home.tasks

// SHA-256 of the UTF-8 bytes of value, as lowercase hex.
internal fun sha256Hex(value: String): String {
    // This table holds one constant per round, read as `k[round]` in the compression loop.
    val k = intArrayOf(
        0x428a2f98, 0x71374491, -0x4a3f0431, -0x164a245b, 0x3956c25b, 0x59f111f1, -0x6dc07d5c, -0x54e3a12b,
        -0x27f85568, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, -0x7f214e02, -0x6423f959, -0x3e640e8c,
        -0x1b64963f, -0x1041b87a, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
        -0x67c1aeae, -0x57ce3993, -0x4ffcd838, -0x40a68039, -0x391ff40d, -0x2a586eb9, 0x06ca6351, 0x14292967,
        0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, -0x7e3d36d2, -0x6d8dd37b,
        -0x5d40175f, -0x57e599b5, -0x3db47490, -0x3893ae5d, -0x2e6d17e7, -0x2966f9dc, -0x0bf1ca7b, 0x106aa070,
        0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
        0x748f82ee, 0x78a5636f, -0x7b3787ec, -0x7338fdf8, -0x6f410006, -0x5baf9315, -0x41065c09, -0x398e870e,
    )
    val message = value.encodeToByteArray()
    val bitLength = message.size.toLong() * 8L
    // The size covers the message, the 0x80 marker byte and 8 length bytes, rounded up to 64. For
    // example, 55 bytes gives (55+9+63)/64 = 1 block, and 56 bytes needs 2.
    val padded = ((message.size + 9 + 63) / 64) * 64
    val data = ByteArray(padded)
    message.copyInto(data)
    data[message.size] = 0x80.toByte()
    // The bit length is written big-endian into the final 8 bytes, with its lowest byte at
    // `lastIndex`.
    for (index in 0 until 8) data[data.lastIndex - index] = (bitLength ushr (index * 8)).toByte()

    // This starting state is updated in place after each block.
    val hash = intArrayOf(0x6a09e667, -0x4498517b, 0x3c6ef372, -0x5ab00ac6, 0x510e527f, -0x64fa9774, 0x1f83d9ab, 0x5be0cd19)
    for (offset in data.indices step 64) {
        val w = IntArray(64)
        for (index in 0 until 16) {
            val base = offset + index * 4
            // Masking with 0xff undoes sign extension of the Kotlin byte before the bytes are
            // packed big-endian.
            w[index] = ((data[base].toInt() and 0xff) shl 24) or
                ((data[base + 1].toInt() and 0xff) shl 16) or
                ((data[base + 2].toInt() and 0xff) shl 8) or
                (data[base + 3].toInt() and 0xff)
        }
        for (index in 16 until 64) {
            val s0 = w[index - 15].rotateRight(7) xor w[index - 15].rotateRight(18) xor (w[index - 15] ushr 3)
            val s1 = w[index - 2].rotateRight(17) xor w[index - 2].rotateRight(19) xor (w[index - 2] ushr 10)
            // Int addition wraps modulo 2^32, which is the arithmetic the schedule and rounds rely
            // on.
            w[index] = w[index - 16] + s0 + w[index - 7] + s1
        }
        var a = hash[0]; var b = hash[1]; var c = hash[2]; var d = hash[3]
        var e = hash[4]; var f = hash[5]; var g = hash[6]; var h = hash[7]
        for (round in 0 until 64) {
            val s1 = e.rotateRight(6) xor e.rotateRight(11) xor e.rotateRight(25)
            val ch = (e and f) xor (e.inv() and g)
            val temp1 = h + s1 + ch + k[round] + w[round]
            val s0 = a.rotateRight(2) xor a.rotateRight(13) xor a.rotateRight(22)
            val maj = (a and b) xor (a and c) xor (b and c)
            val temp2 = s0 + maj
            h = g; g = f; f = e; e = d + temp1; d = c; c = b; b = a; a = temp1 + temp2
        }
        hash[0] += a; hash[1] += b; hash[2] += c; hash[3] += d
        hash[4] += e; hash[5] += f; hash[6] += g; hash[7] += h
    }
    // `toUInt` makes negative words print as unsigned hex, and `padStart` keeps each word at 8
    // digits, so the result is always 64 characters.
    return hash.joinToString("") { it.toUInt().toString(16).padStart(8, '0') }
}
