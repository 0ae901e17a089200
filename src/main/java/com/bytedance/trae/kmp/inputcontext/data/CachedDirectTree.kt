/*
 * Pairs a DirectTreeIndex with a nullable etag string, and equality compares both fields.
 */
package com.bytedance.trae.kmp.inputcontext.data

internal data class CachedDirectTree(
    val etag: String?,
    val index: DirectTreeIndex,
)
