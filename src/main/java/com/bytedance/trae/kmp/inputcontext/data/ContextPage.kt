/*
 * Holds one page of context items and an optional next-page token that defaults to null.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class ContextPage(
    val items: List<ContextItem>,
    val nextPageToken: String? = null,
)
