/*
 * Pairs a key of any type with a numeric generation, and data-class equality compares both fields.
 */
package com.bytedance.trae.kmp.inputcontext.data

internal data class CacheRefreshMarker<K>(
    val generation: Long,
    val key: K,
)
