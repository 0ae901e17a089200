/*
 * Read and erase operations on string keys that the legacy migration needs.
 */
package com.bytedance.trae.kmp.home.setting.scope

internal interface AndroidLegacyTaskPreferenceStorage {
    fun getString(key: String): String?
    fun erase(key: String)
}
