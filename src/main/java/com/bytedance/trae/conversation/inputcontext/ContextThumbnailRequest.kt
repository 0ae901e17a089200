/*
 * Identifies one item's thumbnail by source, runtime, item id and thumbnail string, with every
 * field required.
 */
package com.bytedance.trae.conversation.inputcontext

data class ContextThumbnailRequest(
  val source: ContextSource,
  val runtime: ContextRuntime,
  val itemId: String,
  val thumbnail: String,
)
