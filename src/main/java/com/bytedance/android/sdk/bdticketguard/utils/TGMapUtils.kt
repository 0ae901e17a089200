/*
 * Wrappers that pass Kotlin lambdas to ConcurrentHashMap's atomic compute methods, where returning
 * null from a remapping removes the key.
 */
package com.bytedance.android.sdk.bdticketguard.utils

import java.util.concurrent.ConcurrentHashMap

object TGMapUtils {
    fun <K, V> computeCompat(map: ConcurrentHashMap<K, V>, key: K, remapping: (K, V?) -> V?): V? {
        return map.compute(key) { k, v -> remapping(k, v) }
    }

    fun <K, V> computeIfPresentCompat(map: ConcurrentHashMap<K, V>, key: K, remapping: (K, V?) -> V?): V? {
        return map.computeIfPresent(key) { k, v -> remapping(k, v) }
    }

    // 辅助方法
    fun <K, V> mergeCompat(
        map: ConcurrentHashMap<K, V>,
        key: K,
        value: V,
        remapping: (V, V) -> V
    ): V? {
        // Stores value when the key is absent, else remapping(existing, value); for example,
        // existing 2 and value 3 with addition store 5.
        return map.compute(key) { _, existing ->
            if (existing == null) value else remapping(existing, value)
        }
    }
}
