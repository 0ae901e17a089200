/*
 * Manages sharing of an HTML artifact against two backends, picked per call by the target's
 * source: Remote targets use the remote share API keyed by cliConversationId, and Local targets
 * use the hub API keyed by conversationId. Each public method first switches onto
 * repositoryDispatcher through withRepositoryContext. It then hands off to one private routine,
 * which sends the request through httpClient, turns a non-null failureReason into Failed, pulls
 * the payload out with successfulShareData and maps it to Active or Inactive. Blank required
 * inputs return Inactive without sending any request. Local create queries first, so an existing
 * active share is returned unchanged; the instance holds no mutable state beyond its constructor
 * values.
 */
package com.bytedance.trae.kmp.artifacts.html

import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpHttpResult
import com.bytedance.trae.kmp.network.KmpRequestAuth
import com.bytedance.trae.kmp.repository.withRepositoryContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * isOversea only changes the host in URLs built for remote shares; the dispatcher defaults to
 * Dispatchers.Default and can be swapped, for example for a test dispatcher.
 */
class DefaultHtmlArtifactShareRepository(
    private val httpClient: KmpHttpClient,
    private val isOversea: Boolean,
    private val repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : HtmlArtifactShareRepository {
    /**
     * Reads the current share state without changing it; a Remote target gets a URL built here
     * from its session id, while a Local target uses the URL the hub returns.
     */
    override suspend fun query(target: HtmlArtifactShareTarget): HtmlArtifactShareState =
        withRepositoryContext(repositoryDispatcher) {
            when (target.source) {
                HtmlArtifactShareSource.Remote -> queryRemote(target)
                HtmlArtifactShareSource.Local -> queryLocal(target)
            }
        }

    /**
     * Remote creation always sends a request, while Local creation sends one only when the
     * preceding query was not Active, so a Failed or Inactive query still leads to a create
     * attempt.
     */
    override suspend fun create(target: HtmlArtifactShareTarget): HtmlArtifactShareState =
        withRepositoryContext(repositoryDispatcher) {
            when (target.source) {
                HtmlArtifactShareSource.Remote -> createRemote(target)
                HtmlArtifactShareSource.Local -> {
                    // Reuse an already active local share instead of creating a new one.
                    val state = queryLocal(target)
                    if (state is HtmlArtifactShareState.Active) {
                        state
                    } else {
                        createLocal(target)
                    }
                }
            }
        }

    override suspend fun stop(
        target: HtmlArtifactShareTarget,
        shareId: String,
    ): HtmlArtifactShareState =
        withRepositoryContext(repositoryDispatcher) {
            // A blank shareId leaves nothing to disable, so Inactive is returned without a request
            // for either source.
            if (shareId.isBlank()) {
                HtmlArtifactShareState.Inactive
            } else {
                when (target.source) {
                    HtmlArtifactShareSource.Remote -> stopRemote(shareId)
                    HtmlArtifactShareSource.Local -> stopLocal(target, shareId)
                }
            }
        }

    /**
     * Both ids must be non-blank, or Inactive is returned with no request. The result is Active
     * only when status equals "active" and a non-blank shareSessionId is present; an active status
     * without an id is logged as a validation failure and still reported as Inactive, as is any
     * other status or a missing payload.
     */
    private suspend fun queryRemote(target: HtmlArtifactShareTarget): HtmlArtifactShareState {
        if (target.cliConversationId.isBlank() || target.artifactPath.isBlank()) {
            return HtmlArtifactShareState.Inactive
        }
        val result = httpClient.getResult<KmpBusinessResponse<RemoteShareData>>(
            hostType = KmpHostType.Remote,
            path = REMOTE_QUERY_PATH,
            queries = mapOf(
                "chat_session_id" to target.cliConversationId,
                "artifact_path" to target.artifactPath,
            ),
            options = REMOTE_REQUEST_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(RemoteShareData.serializer()),
        )
        // A non-null failure reason ends the call as Failed after logging; the remote business
        // success set is {0}, unlike the hub's {200}.
        val failureReason = result.failureReason(REMOTE_SUCCESS_CODES)
        if (failureReason != null) {
            result.logShareFailure(
                operation = "query_remote",
                endpoint = REMOTE_QUERY_PATH,
                successCodes = REMOTE_SUCCESS_CODES,
                fields = target.logFields(),
            )
            return HtmlArtifactShareState.Failed(failureReason)
        }

        val data = result.successfulShareData(
            operation = "query_remote",
            endpoint = REMOTE_QUERY_PATH,
            successCodes = REMOTE_SUCCESS_CODES,
            fields = target.logFields(),
        )
        // Blank ids become null, so an empty string can never produce a URL ending in /artifact/.
        val shareSessionId = data?.shareSessionId?.takeIf { it.isNotBlank() }
        if (data?.status == ACTIVE_STATUS && shareSessionId == null) {
            result.logShareResponseValidationFailure(
                operation = "query_remote",
                endpoint = REMOTE_QUERY_PATH,
                message = "active share session id is missing",
                fields = target.logFields(),
            )
        }
        return if (data?.status == ACTIVE_STATUS && shareSessionId != null) {
            HtmlArtifactShareState.Active(remoteShareUrl(shareSessionId), shareSessionId)
        } else {
            HtmlArtifactShareState.Inactive
        }
    }

    /**
     * The target's title is sent in the body along with the session id and artifact path. Any
     * non-blank shareSessionId counts as success whatever the returned status; a payload without
     * one is logged and mapped to Inactive, and a missing payload gives Inactive without that log.
     */
    private suspend fun createRemote(target: HtmlArtifactShareTarget): HtmlArtifactShareState {
        if (target.cliConversationId.isBlank() || target.artifactPath.isBlank()) {
            return HtmlArtifactShareState.Inactive
        }
        val result = httpClient.postResult<KmpBusinessResponse<RemoteShareData>>(
            hostType = KmpHostType.Remote,
            path = REMOTE_CREATE_PATH,
            body = Json.encodeToString(
                RemoteShareRequest(
                    chatSessionId = target.cliConversationId,
                    artifactPath = target.artifactPath,
                    title = target.title,
                ),
            ),
            options = REMOTE_REQUEST_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(RemoteShareData.serializer()),
        )
        val failureReason = result.failureReason(REMOTE_SUCCESS_CODES)
        if (failureReason != null) {
            result.logShareFailure(
                operation = "create_remote",
                endpoint = REMOTE_CREATE_PATH,
                successCodes = REMOTE_SUCCESS_CODES,
                fields = target.logFields(),
            )
            return HtmlArtifactShareState.Failed(failureReason)
        }

        val data = result.successfulShareData(
            operation = "create_remote",
            endpoint = REMOTE_CREATE_PATH,
            successCodes = REMOTE_SUCCESS_CODES,
            fields = target.logFields(),
        )
        val shareSessionId = data?.shareSessionId?.takeIf { it.isNotBlank() }
        if (data != null && shareSessionId == null) {
            result.logShareResponseValidationFailure(
                operation = "create_remote",
                endpoint = REMOTE_CREATE_PATH,
                message = "share session id is missing",
                fields = target.logFields(),
            )
        }
        return if (shareSessionId != null) {
            HtmlArtifactShareState.Active(remoteShareUrl(shareSessionId), shareSessionId)
        } else {
            HtmlArtifactShareState.Inactive
        }
    }

    private suspend fun stopRemote(shareId: String): HtmlArtifactShareState {
        // The share id is placed in the path, so id "abc" targets /api/remote/v1/share/abc/status,
        // and the PATCH body sets the status to "disabled". The successful response body is never
        // read: any result without a failure reason becomes Inactive.
        val endpoint = "$REMOTE_CREATE_PATH/$shareId/status"
        val result = httpClient.patchResult<KmpBusinessResponse<RemoteShareData>>(
            hostType = KmpHostType.Remote,
            path = endpoint,
            body = Json.encodeToString(UpdateShareStatusRequest(status = DISABLED_STATUS)),
            options = REMOTE_REQUEST_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(RemoteShareData.serializer()),
        )
        val failureReason = result.failureReason(REMOTE_SUCCESS_CODES)
        if (failureReason != null) {
            result.logShareFailure(
                operation = "stop_remote",
                endpoint = endpoint,
                successCodes = REMOTE_SUCCESS_CODES,
                fields = mapOf("share_id" to shareId),
            )
            return HtmlArtifactShareState.Failed(failureReason)
        }

        return HtmlArtifactShareState.Inactive
    }

    /**
     * The hub query is a POST carrying conversationId and the artifact path as target. Active
     * needs status "active" plus both a non-blank url and a non-blank id, and the url is taken
     * from the response as is.
     */
    private suspend fun queryLocal(target: HtmlArtifactShareTarget): HtmlArtifactShareState {
        if (target.conversationId.isBlank() || target.artifactPath.isBlank()) {
            return HtmlArtifactShareState.Inactive
        }
        val result = httpClient.postResult<KmpBusinessResponse<LocalShareData>>(
            hostType = KmpHostType.Ai,
            path = LOCAL_QUERY_PATH,
            body = Json.encodeToString(target.localRequest()),
            options = LOCAL_REQUEST_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(LocalShareData.serializer()),
        )
        val failureReason = result.failureReason(HUB_SUCCESS_CODES)
        if (failureReason != null) {
            result.logShareFailure(
                operation = "query_local",
                endpoint = LOCAL_QUERY_PATH,
                successCodes = HUB_SUCCESS_CODES,
                fields = target.logFields(),
            )
            return HtmlArtifactShareState.Failed(failureReason)
        }

        val data = result.successfulShareData(
            operation = "query_local",
            endpoint = LOCAL_QUERY_PATH,
            successCodes = HUB_SUCCESS_CODES,
            fields = target.logFields(),
        )
        val shareUrl = data?.shareUrl?.takeIf { it.isNotBlank() }
        val shareId = data?.shareId?.takeIf { it.isNotBlank() }
        // An active status missing either field is only logged here and then falls through to
        // Inactive below.
        if (data?.status == ACTIVE_STATUS && (shareUrl == null || shareId == null)) {
            result.logShareResponseValidationFailure(
                operation = "query_local",
                endpoint = LOCAL_QUERY_PATH,
                message = "active share url or id is missing",
                fields = target.logFields(),
            )
        }
        return if (data?.status == ACTIVE_STATUS && shareUrl != null && shareId != null) {
            HtmlArtifactShareState.Active(shareUrl = shareUrl, shareId = shareId)
        } else {
            HtmlArtifactShareState.Inactive
        }
    }

    /**
     * Reached only from create, after queryLocal found no active share, and it posts the same body
     * as the query, just to the create path.
     */
    private suspend fun createLocal(target: HtmlArtifactShareTarget): HtmlArtifactShareState {
        if (target.conversationId.isBlank() || target.artifactPath.isBlank()) {
            return HtmlArtifactShareState.Inactive
        }
        val result = httpClient.postResult<KmpBusinessResponse<LocalShareData>>(
            hostType = KmpHostType.Ai,
            path = LOCAL_CREATE_PATH,
            body = Json.encodeToString(target.localRequest()),
            options = LOCAL_REQUEST_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(LocalShareData.serializer()),
        )
        val failureReason = result.failureReason(HUB_SUCCESS_CODES)
        if (failureReason != null) {
            result.logShareFailure(
                operation = "create_local",
                endpoint = LOCAL_CREATE_PATH,
                successCodes = HUB_SUCCESS_CODES,
                fields = target.logFields(),
            )
            return HtmlArtifactShareState.Failed(failureReason)
        }

        val data = result.successfulShareData(
            operation = "create_local",
            endpoint = LOCAL_CREATE_PATH,
            successCodes = HUB_SUCCESS_CODES,
            fields = target.logFields(),
        )
        val shareUrl = data?.shareUrl?.takeIf { it.isNotBlank() }
        // Unlike createRemote, a payload without a url is reported as Failed with the Generic
        // reason rather than Inactive, while a null payload still gives Inactive.
        if (data != null && shareUrl == null) {
            result.logShareResponseValidationFailure(
                operation = "create_local",
                endpoint = LOCAL_CREATE_PATH,
                message = "share url is missing",
                fields = target.logFields(),
            )
            return HtmlArtifactShareState.Failed(HtmlArtifactShareFailureReason.Generic)
        }
        return if (shareUrl != null) {
            // The share id is not required here: a null one becomes an empty string through
            // orEmpty, and a blank one is kept as received.
            HtmlArtifactShareState.Active(shareUrl = shareUrl, shareId = data?.shareId.orEmpty())
        } else {
            HtmlArtifactShareState.Inactive
        }
    }

    /**
     * Only conversationId is checked, because the status request does not carry the artifact path;
     * stop has already rejected a blank shareId before this runs.
     */
    private suspend fun stopLocal(
        target: HtmlArtifactShareTarget,
        shareId: String,
    ): HtmlArtifactShareState {
        if (target.conversationId.isBlank()) {
            return HtmlArtifactShareState.Inactive
        }
        val result = httpClient.postResult<KmpBusinessResponse<LocalShareData>>(
            hostType = KmpHostType.Ai,
            path = LOCAL_STATUS_PATH,
            body = Json.encodeToString(
                LocalShareStatusRequest(
                    conversationId = target.conversationId,
                    shareId = shareId,
                    status = DISABLED_STATUS,
                ),
            ),
            options = LOCAL_REQUEST_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(LocalShareData.serializer()),
        )
        val failureReason = result.failureReason(HUB_SUCCESS_CODES)
        if (failureReason != null) {
            result.logShareFailure(
                operation = "stop_local",
                endpoint = LOCAL_STATUS_PATH,
                successCodes = HUB_SUCCESS_CODES,
                fields = target.logFields() + ("share_id" to shareId),
            )
            return HtmlArtifactShareState.Failed(failureReason)
        }

        return HtmlArtifactShareState.Inactive
    }

    /**
     * Maps artifactPath onto the request's target field; query and create send this same body to
     * different paths.
     */
    private fun HtmlArtifactShareTarget.localRequest(): LocalShareRequest =
        LocalShareRequest(
            conversationId = conversationId,
            target = artifactPath,
        )

    private fun remoteShareUrl(shareSessionId: String): String {
        val host = if (isOversea) "links.oversea-host.example" else "links.domestic-host.example"
        return "https://$host/artifact/$shareSessionId"
    }

    /**
     * Business success needs no transport error, a present body and a body code in successCodes.
     * The method logs when that check fails or when the HTTP status is outside 200..299, but only
     * the business check decides the return: a remote body with code 0 under HTTP 500 is logged
     * yet its data is still returned. It returns null on business failure or when the body holds
     * no data.
     */
    private fun <T : Any> KmpHttpResult<KmpBusinessResponse<T>>.successfulShareData(
        operation: String,
        endpoint: String,
        successCodes: Set<Long>,
        fields: Map<String, Any?>,
    ): T? {
        val body = data
        val businessSuccess = error == null && body != null && body.code in successCodes
        if (!businessSuccess || statusCode !in HTTP_SUCCESS_CODES) {
            logBusinessFailure(
                tag = "KMP.HtmlArtifactShare",
                operation = operation,
                endpoint = endpoint,
                successCodes = successCodes,
                expectedHttpCodes = HTTP_SUCCESS_CODES,
                fields = fields,
            )
        }
        if (!businessSuccess) {
            return null
        }

        return body?.data
    }

    /**
     * Logs a response that passed the failure checks but whose payload lacked required fields,
     * with its status, business code, headers and a fixed error type; it changes no state and does
     * not alter the caller's result.
     */
    private fun <T : Any> KmpHttpResult<KmpBusinessResponse<T>>.logShareResponseValidationFailure(
        operation: String,
        endpoint: String,
        message: String,
        fields: Map<String, Any?>,
    ) {
        KmpALog.httpFailure(
            tag = "KMP.HtmlArtifactShare",
            operation = operation,
            endpoint = endpoint,
            statusCode = statusCode,
            businessCode = data?.code,
            headers = headers,
            errorType = "ResponseValidationFailure",
            errorMessage = message,
            fields = fields,
        )
    }

    /**
     * Remote success means business code 0, and hub success means 200. REMOTE_CREATE_PATH also
     * serves as the base of the per-share status path in stopRemote.
     */
    private companion object {
        const val ACTIVE_STATUS = "active"
        const val DISABLED_STATUS = "disabled"
        val REMOTE_SUCCESS_CODES = setOf(0L)
        val HUB_SUCCESS_CODES = setOf(200L)
        /**
         * Covers every 2xx status; it is used only to decide whether successfulShareData logs,
         * never whether it returns data.
         */
        val HTTP_SUCCESS_CODES = (200..299).toSet()
        val REMOTE_REQUEST_OPTIONS = KmpHttpRequestOptions(hostType = KmpHostType.Remote, auth = KmpRequestAuth.CloudIdeJwtAuthorization)
        /**
         * Unlike the remote options, these set no host type, because each local call passes
         * KmpHostType.Ai directly.
         */
        val LOCAL_REQUEST_OPTIONS = KmpHttpRequestOptions(auth = KmpRequestAuth.CloudIdeJwtAuthorization)
        const val REMOTE_QUERY_PATH = "/api/remote/v1/share/artifact"
        const val REMOTE_CREATE_PATH = "/api/remote/v1/share"
        const val LOCAL_QUERY_PATH = "/api/solo_hub/v1/conversations/artifact/share/get"
        const val LOCAL_CREATE_PATH = "/api/solo_hub/v1/conversations/artifact/share"
        const val LOCAL_STATUS_PATH = "/api/solo_hub/v1/conversations/artifact/share/status"
    }
}
