/*
 * Identifies an item and its thumbnail to fetch from a given source and runtime.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class ContextThumbnailRequest(
    val source: ContextSource,
    val runtime: InputContextRuntime,
    val itemId: String,
    val thumbnail: String
)
