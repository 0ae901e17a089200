/*
 * Bundles a share link's URL, its share id and a cache-hit flag.
 */
package com.bytedance.trae.conversation.chat.share

data class ShareLinkResult(
    val url: String,
    val shareId: String,
    val cacheHit: Boolean,
)
