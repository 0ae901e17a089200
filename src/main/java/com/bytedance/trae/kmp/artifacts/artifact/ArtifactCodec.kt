/*
 * Byte prefix test that returns false when the array is shorter than the prefix and true for an
 * empty prefix.
 */
package com.bytedance.trae.kmp.artifacts.artifact

private fun ByteArray.startsWith(prefix: ByteArray): Boolean {
    if (size < prefix.size) return false
    return prefix.indices.all { index -> this[index] == prefix[index] }
}
