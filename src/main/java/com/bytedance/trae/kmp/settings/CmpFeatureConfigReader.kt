package com.bytedance.trae.kmp.settings

interface CmpFeatureConfigReader {
    fun read(): CmpFeatureValues
}
