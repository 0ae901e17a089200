/*
 * Computes a 32-bit MurmurHash3-style hash of byte arrays, with helpers to build its input:
 * stitchByteArray joins several arrays, and Int.toByteArray encodes an int in the same
 * little-endian order the hash reads its blocks. hashMurmur32 mixes each full 4-byte block into
 * the running hash and folds in the 1 to 3 leftover bytes separately. It then mixes in the length
 * and passes the result through avalanche.
 */
package com.bytedance.sdk.account.monitor.hash

object HashUtils {

    /**
     * Multipliers, rotation widths and the scale-plus-addend step of the MurmurHash3 32-bit block
     * mix; all of this arithmetic wraps on Int overflow.
     */
    private const val mulFactor1 = -862048943
    private const val mulFactor2 = 461845907
    private const val scaleFactor = 5
    private const val addend = -430675100
    private const val rotateBits1 = 15
    private const val rotateBits2 = 13

    fun stitchByteArray(vararg byteArrays: ByteArray): ByteArray {
        // Copies arrays in argument order; calling with no arguments gives an empty array.
        val totalLength = byteArrays.sumOf { it.size }
        val result = ByteArray(totalLength)

        var currentPos = 0
        for (byteArray in byteArrays) {
            byteArray.copyInto(result, currentPos)
            currentPos += byteArray.size
        }

        return result
    }

    fun hashMurmur32(data: ByteArray, seed: Int = 0): Int {
        var hash = seed
        val len = data.size
        // For 7 bytes, cnt is 1, so the loop reads bytes 0 to 3 and bytes 4 to 6 are left as the
        // tail.
        val cnt = len shr 2
        for (i in 0 until cnt) {
            val index = i shl 2

            // Assembles the block little-endian; masking with 0xff stops negative bytes from
            // sign-extending into the higher bits.
            var block = data[index].toInt() and 0xff or
                ((data[index + 1].toInt() and 0xff) shl 8) or
                ((data[index + 2].toInt() and 0xff) shl 16) or
                ((data[index + 3].toInt() and 0xff) shl 24)

            block *= mulFactor1
            block = block.rotateLeft(rotateBits1)
            block *= mulFactor2

            hash = hash xor block
            hash = hash.rotateLeft(rotateBits2)
            hash = hash * scaleFactor + addend
        }

        var r1 = 0
        val remainder = len and 3
        if (remainder > 0) {
            val baseIndex = cnt shl 2
            when (remainder) {
                3 -> {
                    r1 = r1 xor ((data[baseIndex + 2].toInt() and 0xff) shl 16)
                    r1 = r1 xor ((data[baseIndex + 1].toInt() and 0xff) shl 8)
                    r1 = r1 xor (data[baseIndex].toInt() and 0xff)
                }
                2 -> {
                    r1 = r1 xor ((data[baseIndex + 1].toInt() and 0xff) shl 8)
                    r1 = r1 xor (data[baseIndex].toInt() and 0xff)
                }
                1 -> {
                    r1 = r1 xor (data[baseIndex].toInt() and 0xff)
                }
            }
            r1 *= mulFactor1
            r1 = r1.rotateLeft(rotateBits1)
            r1 *= mulFactor2
            hash = hash xor r1
        }

        // Mixing in len makes inputs that differ only by trailing zero bytes hash differently,
        // since zero tail bytes leave hash unchanged.
        return avalanche(hash xor len)
    }

    private fun avalanche(hash: Int): Int {
        val _hash1 = (hash xor (hash ushr 16))
        val _hash2 = _hash1 * 0x85EBCA6B.toInt()
        val _hash3 = (_hash2 xor (_hash2 ushr 13))
        val _hash4 = _hash3 * 0xC2B2AE35.toInt()
        val _hash5 = (_hash4 xor (_hash4 ushr 16))
        return _hash5
    }

    private fun Int.rotateLeft(distance: Int): Int {
        return (this ushr (32 - distance)) or (this shl distance)
    }

    fun Int.toByteArray(): ByteArray {
        return byteArrayOf(
            (this and 0xff).toByte(),
            (this shr 8 and 0xff).toByte(),
            (this shr 16 and 0xff).toByte(),
            (this shr 24 and 0xff).toByte()
        )
    }
}
