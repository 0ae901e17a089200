/*
 * Computes a 32-bit MurmurHash3 of a byte array. The input is consumed in 4-byte little-endian
 * blocks, each mixed into the running hash. The 1 to 3 leftover bytes are then mixed in without
 * the rotate-and-multiply step on h, and a final avalanche folds in the length.
 */
package com.bytedance.badger.utils

/**
* Murmur hash 3.0.
*/
object MurmurHash3 {
  private const val BIG_PRIME_1 = -0x3361d2af
  private const val BIG_PRIME_2 = 0x1b873593
  private const val RANDOM_OFFSET_1 = 0x85ebca6b.toInt()
  private const val RANDOM_OFFSET_2 = -0x3d4d51cb
  private const val RANDOM_OFFSET_5 = -0x19ab949c
  private const val SHIFT_1 = 15
  private const val M = 5
  private const val SHIFT_4 = 0xff
  private const val SHIFT_5 = 8
  private const val SHIFT_6 = 16
  private const val SHIFT_7 = 24
  private const val SHIFT_8 = 13
  private const val SHIFT_9 = 16
  private const val FORCE_3 = 16

  private fun Int.rotateLeft(bits: Int): Int {
    // ushr fills the vacated high bits with zeros, so the or combines both halves without sign
    // bits leaking in.
    return (this shl bits) or (this ushr 32 - bits)
  }

  /**
   * Hash murmur hash 3.
   *
   * @param data MurmurHash3 input
   * @param seed seed
   * @return bytes hash
   */
  fun hash(data: ByteArray, seed: Int = 0): Int {
    var h = seed

    val length = data.size
    // Number of whole 4-byte blocks; for example, 7 bytes give one block (bytes 0–3) and a
    // remainder of 3 (bytes 4–6).
    val rounded = length.shr(2)

    for (i in 0 until rounded) {
      val s = i.shl(2)

      // Each byte is masked to 0..255 before shifting, so negative bytes do not sign-extend over
      // the higher bits.
      var k = data[s].toInt().and(SHIFT_4)
      k = k or (data[s + 1].toInt().and(SHIFT_4)).shl(SHIFT_5)
      k = k or (data[s + 2].toInt().and(SHIFT_4)).shl(SHIFT_6)
      k = k or (data[s + 3].toInt().and(SHIFT_4)).shl(SHIFT_7)

      k *= BIG_PRIME_1
      k = k.rotateLeft(SHIFT_1)
      k *= BIG_PRIME_2

      h = h xor k
      h = h.rotateLeft(SHIFT_8)
      h = h * M + RANDOM_OFFSET_5
    }

    val remainder = length and 0x00000003

    if (remainder > 0) {
      val s = rounded.shl(2)
      var k = 0
      if (remainder == 1) {
        k = k xor data[s].toInt().and(SHIFT_4)
      } else if (remainder == 2) {
        k = k xor data[s + 1].toInt().and(SHIFT_4).shl(8)
        k = k xor data[s].toInt().and(SHIFT_4)
      } else {
        k = k xor data[s + 2].toInt().and(SHIFT_4).shl(SHIFT_9)
        k = k xor data[s + 1].toInt().and(SHIFT_4).shl(8)
        k = k xor data[s].toInt().and(SHIFT_4)
      }

      k *= BIG_PRIME_1
      k = k.rotateLeft(SHIFT_1)
      k *= BIG_PRIME_2
      h = h xor k
    }

    // For empty input no block or tail runs, so the result is this final mix applied to the seed
    // alone.
    h = h xor length
    h = h xor h.ushr(FORCE_3)
    h *= RANDOM_OFFSET_1
    h = h xor h.ushr(SHIFT_8)
    h *= RANDOM_OFFSET_2
    h = h xor h.ushr(FORCE_3)

    return h
  }
}
