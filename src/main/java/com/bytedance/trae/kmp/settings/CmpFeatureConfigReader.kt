/*
 * Single-method source of CmpFeatureValues; a lambda can implement it.
 */
package com.bytedance.trae.kmp.settings

fun interface CmpFeatureConfigReader {
    fun read(): CmpFeatureValues
}
