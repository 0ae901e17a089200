/*
 * Holds one loaded batch of context entries with an optional continuation token.
 */
package com.bytedance.trae.conversation.inputcontext

data class ContextPage(
    val items: List<ContextItem>,
    val nextPageToken: String? = null,
)
