// Stands in for the maker's web container kit: hands out one model of each class from a store, made by a factory when absent.
package com.bytedance.android.anniex.lite.flow.base.model

class AnnieXModelProvider(
    private val store: AnnieXModelStore,
    private val factory: Factory = DefaultModelFactory.getInstance(),
) {
    interface Factory {
        fun <T : AnnieXModel> create(modelClass: Class<T>): T
    }

    @Synchronized
    fun <T : AnnieXModel> get(modelClass: Class<T>): T {
        val key = "AnnieXModelProvider:" + modelClass.name
        store[key]?.let { if (modelClass.isInstance(it)) return modelClass.cast(it)!! }
        return factory.create(modelClass).also { store.put(key, it) }
    }
}
