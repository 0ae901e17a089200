/*
 * Backs the shared key-value store with the given Keva instance: reads call getString with the
 * caller's default, and writes call storeString.
 */
package com.bytedance.trae.kmp

import com.bytedance.keva.Keva
import com.bytedance.trae.kmp.storage.KmpKeyValueStore

/** Keeps shared code's keys and values in one Keva repo. */
internal class AndroidKmpKeyValueStore(private val keva: Keva) : KmpKeyValueStore {
    override fun getString(key: String, defaultValue: String): String? = keva.getString(key, defaultValue)

    override fun putString(key: String, value: String) = keva.storeString(key, value)
}
