package com.bytedance.trae.conversation.chat.share

private const val TAG = "ConversationShareRepo"

private const val STATUS_PROCESSING = "processing"

private const val ERROR_STAGE_BUILD = "build"

private const val ERROR_STAGE_RESOURCE_PREPARE = "resource_prepare"

private const val ERROR_STAGE_CREATE_REMOTE = "create_remote"

private const val ERROR_STAGE_AUDIT_POLL = "audit_poll"

private const val ERROR_TYPE_NETWORK = "network_error"

private const val ERROR_TYPE_RESOURCE_PREPARE = "resource_prepare_failed"

private const val ERROR_TYPE_AUDIT_FAILED = "audit_failed"

private const val ERROR_TYPE_AUDIT_TIMEOUT = "audit_timeout"

private const val ERROR_TYPE_INVALID_STATE = "invalid_state"

private const val ERROR_TYPE_SERVER_RESPONSE = "server_response_invalid"

private const val ERROR_CODE_MISSING_SHARE_ID = "missing_share_session_id"

private const val AUDIT_RESULT_PASSED = "passed"

private const val AUDIT_RESULT_FAILED = "failed"

private const val AUDIT_RESULT_ERROR = "error"

private const val AUDIT_RESULT_TIMEOUT = "timeout"

private const val AUDIT_POLL_INTERVAL_MS = 1000L

private const val AUDIT_MAX_POLL_COUNT = 10

private const val DEFAULT_RESOURCE_RETRY_AFTER_MS = 2000L

private const val MIN_RESOURCE_RETRY_AFTER_MS = 500L

private const val MAX_RESOURCE_RETRY_AFTER_MS = 3000L

internal fun evaluateHubArtifactState(
  data: LocalConversationArtifactsData?,
  fallbackTaskId: String? = null,
): HubArtifactPrepareState {
  // Null data means no artifacts, so it counts as complete with no resources.
  if (data == null) return HubArtifactPrepareState.Complete(emptyList())

  // Status is trimmed and lowercased first, so " Processing " also matches.
  return if (data.status?.trim()?.lowercase() == STATUS_PROCESSING) {
    // A blank task id counts as missing; the fallback is used only when the data's own id is null
    // or blank.
    val taskId = data.taskId?.takeIf { it.isNotBlank() } ?: fallbackTaskId?.takeIf { it.isNotBlank() }
    if (taskId != null) {
      HubArtifactPrepareState.Processing(
        taskId = taskId,
        retryAfterMs = data.retryAfterMs.normalizeRetryAfter(),
      )
    } else {
      // Processing without any task id cannot be polled, so it is treated as complete with no
      // resources.
      HubArtifactPrepareState.Complete(emptyList())
    }
  } else {
    HubArtifactPrepareState.Complete(data.shareResources.extractValidResources())
  }
}

/**
 * A null list gives an empty result; entries that fail conversion are dropped.
 */
private fun List<HubLocalConversationShareResource>?.extractValidResources(): List<LocalConversationShareResource> =
  this.orEmpty()
    .mapNotNull { it.toRemoteResourceOrNull() }

/**
 * Null becomes 2000 ms, then the value is clamped to 500..3000 ms; for example, 100 becomes 500
 * and 10000 becomes 3000.
 */
private fun Long?.normalizeRetryAfter(): Long =
  (this ?: DEFAULT_RESOURCE_RETRY_AFTER_MS).coerceIn(
    minimumValue = MIN_RESOURCE_RETRY_AFTER_MS,
    maximumValue = MAX_RESOURCE_RETRY_AFTER_MS,
  )
