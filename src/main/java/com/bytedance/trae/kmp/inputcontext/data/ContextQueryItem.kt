/*
 * Pairs a query item kind with its payload, held as a string.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class ContextQueryItem(
    val kind: ContextQueryItemKind,
    val payload: String
)
