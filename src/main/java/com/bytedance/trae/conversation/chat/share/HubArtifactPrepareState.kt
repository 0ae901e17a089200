/*
 * Outcome of evaluateHubArtifactState: either finished resources, or a task still processing with
 * its retry delay.
 */
package com.bytedance.trae.conversation.chat.share

internal sealed class HubArtifactPrepareState {
  data class Complete(
    val resources: List<LocalConversationShareResource>,
  ) : HubArtifactPrepareState()

  data class Processing(
    val taskId: String,
    val retryAfterMs: Long,
  ) : HubArtifactPrepareState()
}
