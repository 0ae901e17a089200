/*
 * Result of one creation, later wrapped in ShareLinkResult with cacheHit.
 */
package com.bytedance.trae.conversation.chat.share

internal data class CreatedShareLink(
  val url: String,
  val shareId: String,
)
