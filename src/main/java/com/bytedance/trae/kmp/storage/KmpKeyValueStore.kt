/*
 * Reads string values by key with a caller default, and writes them.
 */
package com.bytedance.trae.kmp.storage

interface KmpKeyValueStore {
    fun getString(key: String, defaultValue: String): String?
    fun putString(key: String, value: String)
}
