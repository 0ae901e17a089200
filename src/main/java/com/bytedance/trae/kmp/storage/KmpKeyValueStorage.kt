/*
 * Delegates string reads and writes to a store that the host sets at start.
 */
package com.bytedance.trae.kmp.storage

/** The app-wide key-value store shared code reads and writes; the host configures it at start. */
object KmpKeyValueStorage : KmpKeyValueStore {
    /**
     * lateinit, so any get or put before configure throws UninitializedPropertyAccessException.
     */
    private lateinit var store: KmpKeyValueStore

    fun configure(store: KmpKeyValueStore) {
        this.store = store
    }

    /**
     * Returns String? even though a default is given, because the store's contract allows null.
     */
    override fun getString(key: String, defaultValue: String): String? = store.getString(key, defaultValue)

    override fun putString(key: String, value: String) = store.putString(key, value)
}
