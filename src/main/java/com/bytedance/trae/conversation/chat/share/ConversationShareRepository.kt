/*
 * Creates share links for chat conversations, either from a remote chat session or by sending a
 * locally built payload, and remembers the most recent link. createShareLink checks the selected
 * turns, builds a local payload when the conversation is local, and looks in a single-entry cache
 * keyed on the conversation and selection. On a miss it calls createRemoteShareLink or
 * createLocalConversationShareLink, and both of those finish in buildShareUrlResult, which may
 * poll audit status before returning a URL. A ShareCreationTrackingState is updated step by step,
 * so the final trackCreateResult call can report which stage and error type failed.
 */
package com.bytedance.trae.conversation.chat.share

import android.os.SystemClock
import com.bytedance.trae.conversation.fileupload.ConversationCopilotResourceUploadApi
import com.bytedance.trae.conversation.tracker.ShareActionType
import com.bytedance.trae.conversation.tracker.ShareDurationMetrics
import com.bytedance.trae.conversation.tracker.ShareTracker
import com.bytedance.trae.conversation.tracker.ShareTrackingContext
import com.bytedance.trae.im.model.ParsedChatMessage
import com.bytedance.trae.im.service.Conversation
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.bytedance.trae.network.response.HttpDataResult
import com.bytedance.trae.utils.logger.FLogger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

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

/**
 * The wait comes before every status request, so a full run of AUDIT_MAX_POLL_COUNT polls spends
 * at least 10 s in delays alone.
 */
private const val AUDIT_POLL_INTERVAL_MS = 1000L

private const val AUDIT_MAX_POLL_COUNT = 10

/**
 * normalizeRetryAfter uses this default when the server sends no delay, then clamps the value into
 * the MIN..MAX range below.
 */
private const val DEFAULT_RESOURCE_RETRY_AFTER_MS = 2000L

private const val MIN_RESOURCE_RETRY_AFTER_MS = 500L

private const val MAX_RESOURCE_RETRY_AFTER_MS = 3000L

/**
 * Turns a hub artifact response into a prepare state. A null response, or a "processing" status
 * with no usable task id, counts as finished with no resources. Any other non-processing status
 * keeps only the resources that convert successfully. The server task id is preferred over
 * fallbackTaskId, and blank ids count as absent.
 */
internal fun evaluateHubArtifactState(
  data: LocalConversationArtifactsData?,
  fallbackTaskId: String? = null,
): HubArtifactPrepareState {
  if (data == null) return HubArtifactPrepareState.Complete(emptyList())

  // The status match ignores case and surrounding spaces. Example: status " Processing ", a blank
  // taskId, fallback "t1" and retryAfterMs 5000 give Processing("t1", 3000).
  return if (data.status?.trim()?.lowercase() == STATUS_PROCESSING) {
    val taskId = data.taskId?.takeIf { it.isNotBlank() } ?: fallbackTaskId?.takeIf { it.isNotBlank() }
    if (taskId != null) {
      HubArtifactPrepareState.Processing(
        taskId = taskId,
        retryAfterMs = data.retryAfterMs.normalizeRetryAfter(),
      )
    } else {
      // A processing state with no task id cannot be followed up, so it is reported as complete
      // with an empty list.
      HubArtifactPrepareState.Complete(emptyList())
    }
  } else {
    HubArtifactPrepareState.Complete(data.shareResources.extractValidResources())
  }
}

/**
 * A null list gives an empty result, and entries whose toRemoteResourceOrNull returns null are
 * dropped.
 */
private fun List<HubLocalConversationShareResource>?.extractValidResources(): List<LocalConversationShareResource> =
  this.orEmpty()
    .mapNotNull { it.toRemoteResourceOrNull() }

/**
 * Examples: null becomes 2000, 100 becomes 500, and 5000 becomes 3000.
 */
private fun Long?.normalizeRetryAfter(): Long =
  (this ?: DEFAULT_RESOURCE_RETRY_AFTER_MS).coerceIn(
    minimumValue = MIN_RESOURCE_RETRY_AFTER_MS,
    maximumValue = MAX_RESOURCE_RETRY_AFTER_MS,
  )

class ConversationShareRepository {
    // The URL and key of the last successful creation form a one-entry cache. Both are written and
    // cleared together under cacheMutex, so a hit needs both to match.
    private var cachedShareUrl: String? = null
    private var cachedShareKey: String? = null
    private val cacheMutex = Mutex()
    // Built on first use. The base URL is passed as a function, so HostResolver is asked by the
    // API rather than fixed when the preparer is created.
    private val resourcePreparer by lazy {
        LocalConversationShareResourcePreparer(
            resourceApi = ConversationCopilotResourceUploadApi({
                HostResolver.getBaseUrl(HostType.AI)
            })
        )
    }

    // After this call, the next createShareLink always misses the cache and creates a new link.
    suspend fun resetCache() {
        cacheMutex.withLock {
            cachedShareUrl = null
            cachedShareKey = null
        }
    }

    // Returns a ShareLinkResult, with cacheHit true when the cached URL is reused. Every return
    // path, success or failure, calls trackCreateResult exactly once. Failures after the cache
    // check are wrapped in ShareLinkCreationException carrying the last error stage.
    suspend fun createShareLink(
        conversation: Conversation,
        selectedTurns: List<ShareTurn>,
        allMessages: List<ParsedChatMessage>,
        action: ShareActionType,
        metrics: ShareDurationMetrics,
        trackingContext: ShareTrackingContext,
    ): Result<ShareLinkResult> {
        val trackingState = ShareCreationTrackingState()
        // Empty selections are rejected before any build work, and are tracked with empty resource
        // stats.
        if (selectedTurns.isEmpty()) {
            trackCreateResult(
                success = false,
                action = action,
                metrics = metrics,
                trackingContext = trackingContext,
                stats = ShareResourceStats(),
                trackingState = trackingState,
            )
            return Result.failure(IllegalStateException("No shareable turns selected"))
        }

        // A selection may hold at most 50 turns. For example, 51 turns fail here without any
        // network call.
        if (selectedTurns.size > 50) {
            trackCreateResult(
                success = false,
                action = action,
                metrics = metrics,
                trackingContext = trackingContext,
                stats = ShareResourceStats(),
                trackingState = trackingState,
            )
            return Result.failure(IllegalStateException("Too many turns selected"))
        }

        // Only local conversations need their messages and resources built on the device. A build
        // exception is tracked and returned as is, without ShareLinkCreationException wrapping.
        val localPayload = if (conversation.isLocal) {
            buildLocalPayload(
                selectedTurns = selectedTurns,
                allMessages = allMessages,
                metrics = metrics,
            ).getOrElse {
                trackCreateResult(
                    success = false,
                    action = action,
                    metrics = metrics,
                    trackingContext = trackingContext,
                    stats = ShareResourceStats(),
                    trackingState = trackingState,
                )
                return Result.failure(it)
            }
        } else {
            // Remote shares build nothing here, but both marks are still set, so the build phase
            // is recorded with zero length.
            metrics.markBuildStart()
            metrics.markBuildEnd()
            null
        }
        val resourceStats = localPayload?.resourceStats ?: ShareResourceStats()
        // The key is built after the payload because it hashes the collected artifacts and
        // attachments.
        val cacheKey = buildCacheKey(
            conversation = conversation,
            selectedTurns = selectedTurns,
            localPayload = localPayload,
        )

        cacheMutex.withLock {
            // A hit needs an equal key and a non-null URL. Returning inside withLock is allowed
            // because the lambda is inline, and the lock is still released.
            if (cachedShareKey == cacheKey) {
                cachedShareUrl?.let { shareUrl ->
                    metrics.cacheHit = true
                    val shareLinkResult = ShareLinkResult(
                        url = shareUrl,
                        shareId = extractShareId(shareUrl),
                        cacheHit = true,
                    )
                    trackCreateResult(
                        success = true,
                        action = action,
                        metrics = metrics,
                        trackingContext = trackingContext,
                        stats = resourceStats,
                        trackingState = trackingState,
                        result = shareLinkResult,
                    )
                    return Result.success(shareLinkResult)
                }
            }
        }

        // Only a successful creation replaces the cache, and a failure leaves the previous entry
        // in place. The cache is written before the success is tracked.
        return if (conversation.isLocal) {
            createLocalConversationShareLink(
                conversation = conversation,
                payload = requireNotNull(localPayload),
                metrics = metrics,
                trackingContext = trackingContext,
                trackingState = trackingState,
            )
        } else {
            createRemoteShareLink(
                conversation = conversation,
                selectedTurns = selectedTurns,
                metrics = metrics,
                trackingState = trackingState,
            )
        }.onSuccess { createdLink ->
            cacheMutex.withLock {
                cachedShareKey = cacheKey
                cachedShareUrl = createdLink.url
            }
        }.fold(
            onSuccess = { createdLink ->
                val shareLinkResult = ShareLinkResult(
                    url = createdLink.url,
                    shareId = createdLink.shareId,
                    cacheHit = false,
                )
                trackCreateResult(
                    success = true,
                    action = action,
                    metrics = metrics,
                    trackingContext = trackingContext,
                    stats = resourceStats,
                    trackingState = trackingState,
                    result = shareLinkResult,
                )
                Result.success(shareLinkResult)
            },
            onFailure = { throwable ->
                val shareLinkException = ShareLinkCreationException(trackingState.errorStage, throwable)
                trackCreateResult(
                    success = false,
                    action = action,
                    metrics = metrics,
                    trackingContext = trackingContext,
                    stats = resourceStats,
                    trackingState = trackingState,
                )
                Result.failure(shareLinkException)
            },
        )
    }

    // runCatching turns any exception from the payload builder into a failed Result for
    // createShareLink to handle.
    private fun buildLocalPayload(
        selectedTurns: List<ShareTurn>,
        allMessages: List<ParsedChatMessage>,
        metrics: ShareDurationMetrics,
    ): Result<LocalSharePayload> = runCatching {
        metrics.markBuildStart()
        // The finally block closes the build phase in the metrics even when buildMessages throws.
        // The same holds for resource collection below.
        val messages = try {
            LocalConversationSharePayloadBuilder.buildMessages(
                selectedTurns = selectedTurns,
                allMessages = allMessages,
            )
        } finally {
            metrics.markBuildEnd()
        }
        metrics.markResourceCollectStart()
        val (artifacts, userAttachments) = try {
            LocalConversationSharePayloadBuilder.collectArtifacts(
                selectedTurns = selectedTurns,
                allMessages = allMessages,
            ) to LocalConversationSharePayloadBuilder.collectUserAttachments(
                selectedTurns = selectedTurns,
                allMessages = allMessages,
            )
        } finally {
            metrics.markResourceCollectEnd()
        }

        // fallbackSourceUpdatedAt is the greatest message createdAt, compared as strings. With no
        // messages, it is the current time formatted by toIsoMillis.
        LocalSharePayload(
            messages = messages,
            artifacts = artifacts,
            userAttachments = userAttachments,
            fallbackSourceUpdatedAt = messages.maxByOrNull { it.createdAt }?.createdAt
                ?: LocalConversationSharePayloadBuilder.toIsoMillis(System.currentTimeMillis()),
            resourceStats = ShareResourceStats.from(
                artifacts = artifacts,
                attachments = userAttachments,
            ),
        )
    }

    // Asks the server to share turns from an existing chat session, identified by the user message
    // ids of the selected turns.
    private suspend fun createRemoteShareLink(
        conversation: Conversation,
        selectedTurns: List<ShareTurn>,
        metrics: ShareDurationMetrics,
        trackingState: ShareCreationTrackingState,
    ): Result<CreatedShareLink> {
        // errorStage and errorType are set before each step, so an early return or an exception is
        // attributed to the step that was running.
        trackingState.errorStage = "build"
        val chatSessionId = conversation.shareChatSessionId()
            ?: return Result.failure(IllegalStateException("chat_session_id is empty"))
        // Turns that share a user message are sent once. For example, turns with ids m1, m1 and m2
        // send [m1, m2].
        val messageIds = selectedTurns.map(ShareTurn::userMessageId).distinct()
        if (messageIds.isEmpty()) {
            return Result.failure(IllegalStateException("No valid user message_id for remote share"))
        }
        trackingState.errorStage = "create_remote"
        trackingState.errorType = "network_error"
        metrics.markCreateRemoteStart()
        val response = try {
            IConversationShareApi.createShareLink(
                CreateShareRequest(
                    chatSessionId = chatSessionId,
                    turnIds = messageIds,
                    title = conversation.title?.takeIf { it.isNotBlank() },
                )
            )
        } finally {
            metrics.markCreateRemoteEnd()
        }
        // A transport Error keeps errorType network_error. A business failure switches it to
        // server_response_invalid and records the server code.
        return when (response) {
            is HttpDataResult.Success -> {
                val biz = response.bizResp
                if (biz.isSuccess) {
                    buildShareUrlResult(biz.data, metrics = metrics, trackingState = trackingState)
                } else {
                    trackingState.errorType = "server_response_invalid"
                    trackingState.errorCode = biz.code.toString()
                    Result.failure(IllegalStateException("create share failed: code=${biz.code}, msg=${biz.msg}"))
                }
            }

            is HttpDataResult.Error -> Result.failure(Exception(response.msg))
        }
    }

    // Shares a conversation held on the device. It sends the built messages and any prepared
    // resource files, so both ids must be present before uploading starts.
    private suspend fun createLocalConversationShareLink(
        conversation: Conversation,
        payload: LocalSharePayload,
        metrics: ShareDurationMetrics,
        trackingContext: ShareTrackingContext,
        trackingState: ShareCreationTrackingState,
    ): Result<CreatedShareLink> {
        trackingState.errorStage = "build"
        val conversationId = conversation.id?.takeIf { it.isNotBlank() }
            ?: return Result.failure(IllegalStateException("conversation_id is empty"))
        val cliConversationId = conversation.cliConversationId?.takeIf { it.isNotBlank() }
            ?: return Result.failure(IllegalStateException("cli_conversation_id is empty"))

        trackingState.errorStage = "resource_prepare"
        trackingState.errorType = "resource_prepare_failed"
        val resourcePrepareStartTime = SystemClock.elapsedRealtime()
        metrics.markResourcePrepareStart()
        // With nothing to upload, the preparer is skipped. The resource result is then tracked in
        // the also block below as a success with zero counts.
        val preparedFiles = if (payload.artifacts.isEmpty() && payload.userAttachments.isEmpty()) {
            emptyList()
        } else {
            // localSuccess is reported only when local attachments exist and is null otherwise.
            // errorType is set only when preparation failed.
            resourcePreparer.prepare(
                conversationId = conversationId,
                cliConversationId = cliConversationId,
                artifacts = payload.artifacts,
                userAttachments = payload.userAttachments,
            ).also { prepareResult ->
                ShareTracker.trackShareResourceResult(
                    success = prepareResult.isSuccess,
                    durationMs = SystemClock.elapsedRealtime() - resourcePrepareStartTime,
                    hubArtifactCount = payload.resourceStats.hubResourceCount,
                    localAttachmentCount = payload.resourceStats.localAttachmentCount,
                    context = trackingContext,
                    localSuccess = prepareResult.takeIf { payload.resourceStats.localAttachmentCount > 0 }?.isSuccess,
                    errorType = prepareResult.exceptionOrNull()?.let { "resource_prepare_failed" },
                )
            }.getOrElse {
                // On failure, the end mark is set here because returning skips the also block that
                // follows.
                metrics.markResourcePrepareEnd()
                return Result.failure(it)
            }
        }.also {
            metrics.markResourcePrepareEnd()
            if (payload.artifacts.isEmpty() && payload.userAttachments.isEmpty()) {
                ShareTracker.trackShareResourceResult(
                    success = true,
                    durationMs = SystemClock.elapsedRealtime() - resourcePrepareStartTime,
                    hubArtifactCount = 0,
                    localAttachmentCount = 0,
                    context = trackingContext,
                )
            }
        }
        // The conversation's own updatedAt wins when it normalizes. Otherwise the latest message
        // time from the payload is used.
        val effectiveSourceUpdatedAt = LocalConversationSharePayloadBuilder.normalizeIsoMillis(conversation.updatedAt)
            ?: payload.fallbackSourceUpdatedAt
        val resourceArtifacts = preparedFiles
        // cliConversationId fills both session fields. Blank titles and modes fall back to the
        // companion defaults, and creatorName is left at its default.
        val request = CreateLocalConversationShareRequest(
            localSessionId = cliConversationId,
            chatSessionId = cliConversationId,
            env = LOCAL_CONVERSATION_SHARE_ENV,
            sourceUpdatedAt = effectiveSourceUpdatedAt,
            title = conversation.title?.takeIf { it.isNotBlank() } ?: DEFAULT_SHARE_TITLE,
            mode = conversation.mode?.takeIf { it.isNotBlank() } ?: DEFAULT_SHARE_MODE,
            anonymous = false,
            messages = payload.messages,
            resources = resourceArtifacts,
        )
        trackingState.errorStage = "create_remote"
        trackingState.errorType = "network_error"
        metrics.markCreateRemoteStart()
        val response = try {
            IConversationShareApi.createLocalConversationShareLink(request)
        } finally {
            metrics.markCreateRemoteEnd()
        }
        return when (response) {
            is HttpDataResult.Success -> {
                val biz = response.bizResp
                if (biz.isSuccess) {
                    buildShareUrlResult(biz.data, metrics = metrics, trackingState = trackingState)
                } else {
                    trackingState.errorType = "server_response_invalid"
                    trackingState.errorCode = biz.code.toString()
                    Result.failure(IllegalStateException("create local share failed: code=${biz.code}, msg=${biz.msg}"))
                }
            }

            is HttpDataResult.Error -> Result.failure(Exception(response.msg))
        }
    }

    /**
     * 构建分享链接并根据审核状态决定是否需要等待审核完成。
     * 被 createRemoteShareLink 和 createLocalConversationShareLink 共同使用。
     */
    private suspend fun buildShareUrlResult(
        shareLinkInfo: ShareLinkInfo?,
        metrics: ShareDurationMetrics,
        trackingState: ShareCreationTrackingState,
    ): Result<CreatedShareLink> {
        val shareSessionId = shareLinkInfo?.shareSessionId
        // A success response without a session id cannot produce a URL, so it is reported as a
        // server response problem with its own error code.
        if (shareSessionId.isNullOrBlank()) {
            trackingState.errorStage = "create_remote"
            trackingState.errorType = "server_response_invalid"
            trackingState.errorCode = "missing_share_session_id"
            return Result.failure(IllegalStateException("share_session_id is empty"))
        }

        // Only when the server marks the share as auditing does this wait for pollAuditStatus. The
        // link is returned only after the audit passes.
        if (shareLinkInfo?.isAuditing == true) {
            trackingState.auditTriggered = true
            trackingState.errorStage = "audit_poll"
            metrics.markAuditPollStart()
            val auditResult = pollAuditStatus(shareSessionId)
            metrics.markAuditPollEnd()
            // On success this is the attempt that saw the pass. On any failure it is recorded as
            // AUDIT_MAX_POLL_COUNT.
            trackingState.auditPollCount = auditResult.getOrNull() ?: AUDIT_MAX_POLL_COUNT
            auditResult.getOrElse { auditError ->
                trackingState.errorType = when ((auditError as? ShareAuditException)?.reason) {
                    ShareAuditException.Reason.FAILED -> "audit_failed"
                    ShareAuditException.Reason.TIMEOUT -> "audit_timeout"
                    null -> "network_error"
                }
                trackingState.auditResult = when ((auditError as? ShareAuditException)?.reason) {
                    ShareAuditException.Reason.FAILED -> "failed"
                    ShareAuditException.Reason.TIMEOUT -> "timeout"
                    null -> "error"
                }
                return Result.failure(auditError)
            }
            trackingState.auditResult = "passed"
        }

        // When no audit was needed, auditResult and auditPollCount keep the values they were given
        // when the tracking state was created.
        return Result.success(
            CreatedShareLink(
                url = IConversationShareApi.buildShareUrl(shareSessionId),
                shareId = shareSessionId,
            )
        )
    }

    // Returns the 1-based attempt on which the audit passed, fails with reason FAILED as soon as
    // the server reports failure, and fails with TIMEOUT after AUDIT_MAX_POLL_COUNT attempts with
    // neither outcome.
    private suspend fun pollAuditStatus(shareSessionId: String): Result<Int> {
        repeat(AUDIT_MAX_POLL_COUNT) { index ->
            FLogger.i("ConversationShareRepo", "pollAuditStatus: attempt=${index + 1}/$AUDIT_MAX_POLL_COUNT shareSessionId=$shareSessionId")
            // Because the wait comes first, a pass seen on the third request returns 3 after about
            // 3 s of delays.
            delay(AUDIT_POLL_INTERVAL_MS)
            when (val result = IConversationShareApi.getShareAuditStatus(shareSessionId)) {
                is HttpDataResult.Success -> {
                    val auditStatus = result.bizResp.data
                    if (auditStatus?.isPassed() == true) {
                        FLogger.i("ConversationShareRepo", "pollAuditStatus: passed shareSessionId=$shareSessionId")
                        return Result.success(index + 1)
                    }
                    // A status that is neither passed nor failed, including a null body, falls
                    // through to the next attempt.
                    if (auditStatus?.isFailed() == true) {
                        FLogger.e("ConversationShareRepo", "pollAuditStatus: failed shareSessionId=$shareSessionId")
                        return Result.failure(ShareAuditException(reason = ShareAuditException.Reason.FAILED))
                    }
                }

                is HttpDataResult.Error -> {
                    // Request errors are logged and retried. They use up an attempt but never end
                    // polling early.
                    FLogger.e("ConversationShareRepo", "pollAuditStatus: request error attempt=${index + 1} shareSessionId=$shareSessionId")
                }
            }
        }
        FLogger.e("ConversationShareRepo", "pollAuditStatus: timeout after 10 attempts shareSessionId=$shareSessionId")
        return Result.failure(ShareAuditException(reason = ShareAuditException.Reason.TIMEOUT))
    }

    // Prefers the non-blank cliConversationId, then the non-blank id, and returns null when both
    // are blank or missing.
    private fun Conversation.shareChatSessionId(): String? {
        return cliConversationId?.takeIf { it.isNotBlank() } ?: id?.takeIf { it.isNotBlank() }
    }

    // Error stage, type and code are sent only for failures. Audit fields and the cache-hit flag
    // are sent on every call.
    private fun trackCreateResult(
        success: Boolean,
        action: ShareActionType,
        metrics: ShareDurationMetrics,
        trackingContext: ShareTrackingContext,
        stats: ShareResourceStats,
        trackingState: ShareCreationTrackingState,
        result: ShareLinkResult? = null,
    ) {
        ShareTracker.trackShareCreateResult(
            success,
            action,
            metrics.cacheHit,
            stats.resourceCount,
            stats.hubResourceCount,
            stats.localAttachmentCount,
            trackingState.auditTriggered,
            trackingContext,
            result?.shareId,
            if (!success) trackingState.errorStage else null,
            if (!success) trackingState.errorType else null,
            if (!success) trackingState.errorCode else null,
            trackingState.auditResult,
            trackingState.auditPollCount,
        )
    }

    // Takes the last path segment and drops any query. For example, "a/b/abc123?x=1" gives
    // "abc123".
    private fun extractShareId(url: String): String {
        return url.substringAfterLast("/").substringBefore("?")
    }

    // Any change in conversation fields, turn selection, resource targets or attachments produces
    // a different key and so a cache miss. For remote shares, the payload is null, so both
    // resource parts are the same constant hash on every call.
    private fun buildCacheKey(
        conversation: Conversation,
        selectedTurns: List<ShareTurn>,
        localPayload: LocalSharePayload?,
    ): String {
        val sanitizedSelectedTurnCacheKey = selectedTurns.joinToString(",") {
            "${it.turnId}:${it.userMessageId}:${it.assistantMessageId}"
        }
        // Resource lists can be long, so they are hashed to keep the key short. Their order still
        // matters, because the entries are joined in list order.
        val artifactCacheKey = localPayload?.artifacts
            ?.flatMap { artifact ->
                artifact.targets.map { target ->
                    "${artifact.messageId}:${artifact.kind}:$target"
                }
            }
            .orEmpty()
            .joinToString("|")
            .sha256()
        val userAttachmentCacheKey = localPayload?.userAttachments
            ?.map { attachment ->
                "${attachment.messageId}:${attachment.filename}:${attachment.uri}"
            }
            .orEmpty()
            .joinToString("|")
            .sha256()
        return listOf(
            conversation.id.orEmpty(),
            conversation.cliConversationId.orEmpty(),
            conversation.environment.orEmpty(),
            conversation.updatedAt.orEmpty(),
            conversation.title.orEmpty(),
            conversation.mode.orEmpty(),
            localPayload?.fallbackSourceUpdatedAt.orEmpty(),
            sanitizedSelectedTurnCacheKey,
            artifactCacheKey,
            userAttachmentCacheKey,
        ).joinToString("|")
    }

    // Produces 64 lowercase hex characters.
    private fun String.sha256(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(toByteArray(StandardCharsets.UTF_8))
        // Masking with 0xff keeps negative bytes at two digits. For example, -1 prints as "ff"
        // rather than "ffffffff".
        return hashBytes.joinToString("") { byte -> "%02x".format(byte.toInt() and 0xff) }
    }

    // Holds what one createShareLink call built for a local conversation. resourceStats is derived
    // from the artifacts and attachments it carries.
    private data class LocalSharePayload(
        val messages: List<LocalConversationShareMessage>,
        val artifacts: List<LocalConversationShareArtifact>,
        val userAttachments: List<UserAttachmentInfo>,
        val fallbackSourceUpdatedAt: String,
        val resourceStats: ShareResourceStats,
    )

    // These defaults fill the local share request when the conversation's title or mode is blank.
    companion object {
        private const val DEFAULT_SHARE_TITLE = "Shared conversation"
        private const val DEFAULT_SHARE_MODE = "work"
    }
}
