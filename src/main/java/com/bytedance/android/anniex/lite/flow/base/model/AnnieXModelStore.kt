package com.bytedance.android.anniex.lite.flow.base.model

import java.util.HashMap

/**
 * The store that holds [AnnieXModel]s.
 */
class AnnieXModelStore {
    private val mMap = HashMap<String, AnnieXModel>()

    fun put(key: String, model: AnnieXModel) {
        // Putting a model under an existing key clears the replaced one, closing its tags.
        val oldModel = mMap.put(key, model)
        oldModel?.clear()
    }

    /**
     * Returns null for an unknown key.
     */
    operator fun get(key: String): AnnieXModel? = mMap[key]

    /**
     * Clears internal storage and notifies `AnnieXModel`s that they are no longer used.
     */
    fun clear() {
        for (vm in mMap.values) {
            vm.clear()
        }
        mMap.clear()
    }
}
