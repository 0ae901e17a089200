/*
 * Reversibly scrambles a byte array into a Base64 string and back, keyed by a caller-supplied
 * salt. Both directions rebuild the same per-position XOR byte stream and the same shuffle of
 * positions from a linear congruential generator seeded with fixed constants mixed with the salt.
 * Decoding therefore only restores the data when given the salt used for encoding. Encoding XORs
 * each byte at its original position and then moves it to its shuffled slot. Decoding undoes the
 * move with the inverse permutation and then XORs again.
 */
package com.bytedance.android.sdk.bdticketguard.util

import android.util.Base64

/**
 * Base64 数据（加扰 + 置换）的编解码工具
 *
 */
object Base64Obfuscator {
    // 使用同一 salt 控制加密与解密
    // 置换因子：用于 permutation 的初始种子
    private const val SEED_PERM = -4120865255538795216L
    // 异或因子：用于 xorKey 的初始种子
    private const val SEED_XOR = -2028415723243407175L

    private const val LCG_MUL = 6364136223800793005L
    private const val LCG_ADD = 1442695040841963407L

    /**
     * Long multiplication wraps on overflow, so the state stays a 64-bit value and no exception is
     * thrown.
     */
    private fun lcg(x: Long) = x * LCG_MUL + LCG_ADD

    private fun buildXorStream(length: Int, salt: Long): ByteArray {
        val result = ByteArray(length)
        var state = SEED_XOR xor salt
        for (i in 0 until length) {
            state = state xor salt xor i.toLong() // 混合索引避免流重复
            state = lcg(state)
            // Takes the low byte, falls back to the next byte if that is zero, then to a fixed
            // byte, so no key byte is zero and no input byte passes through unchanged.
            result[i] = (state and 0xFF).toByte()
                .takeIf { it != 0.toByte() } ?: ((state ushr 8) and 0xFF).toByte()
                .takeIf { it != 0.toByte() } ?: 0x5A.toByte() // 极端情况下兜底避免 0
        }
        return result
    }

    // 生成置换映射与逆映射，单次随机流，双方一致
    private fun buildPermutationPair(length: Int, salt: Long): Pair<IntArray, IntArray> {
        // 初始化顺序序列 [0, 1, ..., length-1]
        val forward = IntArray(length) { it }

        // Fisher-Yates 洗牌算法，使用 LCG 生成随机数保证确定性
        var state = SEED_PERM xor salt
        for (i in length - 1 downTo 1) {
            state = lcg(state xor salt)
            // 无符号右移保证取模前为非负数
            val j = ((state ushr 1) % (i + 1)).toInt()
            val tmp = forward[i]; forward[i] = forward[j]; forward[j] = tmp
        }

        // 生成逆置换映射
        val inverse = IntArray(length)
        // If forward[2] = 5, then inverse[5] = 2, which lets decoding find the slot that original
        // byte 2 was moved into.
        for (i in 0 until length) inverse[forward[i]] = i
        return forward to inverse
    }

    /**
     * 将输入字节数组进行 XOR 扰动，然后按置换重排，最后进行 Base64 编码
     */
    fun toObfuscatedBase64(data: ByteArray, salt: Long): String {
        val length = data.size
        if (length == 0) return ""
        val xorKey = buildXorStream(length, salt)
        val (permutation, _) = buildPermutationPair(length, salt)
        val mid = ByteArray(length)
        // i为新位置，permutation[i]为原位置，mid[i] = data[permutation[i]] ^ xorKey[permutation[i]]
        for (i in 0 until length) {
            val ri = permutation[i]
            mid[i] = (data[ri].toInt() xor xorKey[ri].toInt()).toByte()
        }
        return Base64.encodeToString(mid, Base64.NO_WRAP)
    }

    /**
     * Base64 解码后先用逆置换还原，再进行 XOR 扰动还原
     */
    fun deobfuscateBase64(data: String, salt: Long): ByteArray {
        // Empty input maps to empty output in both directions; otherwise the key stream and
        // shuffle are sized from the decoded bytes, which match the length that encoding used.
        if (data.isEmpty()) return ByteArray(0)
        val mid = Base64.decode(data, Base64.NO_WRAP)
        val length = mid.size
        val xorKey = buildXorStream(length, salt)
        val (_, inversePermutation) = buildPermutationPair(length, salt)
        val out = ByteArray(length)
        // i为原位置，inversePermutation[i]为新位置，out[i] = mid[inversePermutation[i]] ^ xorKey[i]
        for (i in 0 until length) {
            val pi = inversePermutation[i]
            out[i] = (mid[pi].toInt() xor xorKey[i].toInt()).toByte()
        }
        return out
    }
}
