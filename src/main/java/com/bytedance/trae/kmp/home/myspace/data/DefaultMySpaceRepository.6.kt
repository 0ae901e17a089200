package com.bytedance.trae.kmp.home.myspace.data

import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class DefaultMySpaceRepository(
    private val httpClient: KmpHttpClient
) : MySpaceRepository {
    private val repositoryScope = CoroutineScope(Dispatchers.Default)
    private val _snapshot = MutableStateFlow(MySpaceSnapshot())
    /**
     * The channel is unlimited, so send never suspends the refresh coroutine waiting for the
     * handler.
     */
    private val events = Channel<Event>(Channel.UNLIMITED)
    private val refreshingFeishuArtifactIds = mutableSetOf<String>()

    private suspend fun requestConnectorAuthorization(provider: String): Boolean {
        val response = httpClient.postResult(
            hostType = KmpHostType.ConnectorAPI,
            path = CONNECTOR_CONNECTIONS_PATH,
            body = json.encodeToString(
                ConnectorConnectionsRequestDto(providers = listOf(provider))
            ),
            options = CONNECTOR_REQUEST_OPTIONS,
            deserializer = ConnectorConnectionsResponseDto.serializer()
        )
        // A missing result list counts as not authorized. Only an entry for this provider with
        // status "ACTIVE" grants access.
        return (response.data?.result ?: emptyList()).any {
            it.provider == provider && it.status == "ACTIVE"
        }.also { authorized ->
            if (!authorized) {
                KmpALog.httpFailure(
                    tag = TAG,
                    action = "connector_authorization",
                    path = CONNECTOR_CONNECTIONS_PATH,
                    statusCode = response.statusCode,
                    headers = response.headers,
                    errorType = response.error?.let { it::class.simpleName } ?: "ResponseValidationFailure",
                    errorMessage = response.error?.message ?: response.statusMessage,
                    extras = mapOf("provider" to provider)
                )
            }
        }
    }

    private suspend fun requestLarkPage(query: String?, pageToken: String?): MySpaceLarkPage? {
        // Pages are fixed at 20 items. Query and page token are sent only when non-null.
        val params = mutableMapOf("page_size" to "20")
        query?.let { params["query"] = it }
        pageToken?.let { params["page_token"] = it }
        val response = httpClient.getResult(
            hostType = KmpHostType.Remote,
            path = LARK_LIST_PATH,
            params = params,
            options = REQUEST_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(MySpaceLarkPageDto.serializer())
        )
        if (response.logBusinessFailure(
                tag = TAG,
                action = "load_lark_page",
                path = LARK_LIST_PATH,
                allowedCodes = setOf(B_CODE_SUCCESS),
                extras = mapOf("page_token" to pageToken.orEmpty())
            )
        ) return null
        // Returns null when the request failed or the business code is not zero.
        return response.data?.takeIf { it.code == B_CODE_SUCCESS }?.data?.toDomain()
    }

    // Ids already in flight are skipped; they are released when the completion event is handled.
    private fun refreshFeishuArtifacts(artifacts: List<MySpaceArtifact>) {
        // Blank and duplicate ids are dropped so each id is sent at most once per request.
        val artifactIds = artifacts.filter { it.isFeishuDocument() }
            .map { it.id }
            .filter { it.isNotBlank() }
            .distinct()
            .filterNot { refreshingFeishuArtifactIds.contains(it) }
        if (artifactIds.isEmpty()) return
        // Ids are marked before the request starts, so a repeat call made while it is pending
        // skips them instead of sending them twice.
        refreshingFeishuArtifactIds += artifactIds
        repositoryScope.launch {
            val response = httpClient.postResult(
                hostType = KmpHostType.Remote,
                path = FEISHU_REFRESH_PATH,
                body = json.encodeToString(FeishuRefreshRequestDto(linkArtifactIds = artifactIds)),
                options = REQUEST_OPTIONS,
                deserializer = KmpBusinessResponse.serializer(FeishuRefreshResponseDto.serializer())
            )
            response.logBusinessFailure(
                tag = TAG,
                action = "refresh_lark_artifacts",
                path = FEISHU_REFRESH_PATH,
                allowedCodes = setOf(B_CODE_SUCCESS),
                extras = mapOf("artifact_count" to artifactIds.size)
            )
            val business = response.data?.takeIf { it.code == B_CODE_SUCCESS }
            val refreshData = business?.data
            // False when the call failed, the business code is not zero, or canMergeResults
            // rejects the payload.
            val shouldMerge = refreshData?.canMergeResults() == true
            val results = refreshData
                ?.takeIf { it.canMergeResults() }
                ?.results
                .orEmpty()
                .map { it.toPatch() }
            // The event is sent even when the request failed, with shouldMerge false, so the
            // in-flight ids are always released.
            events.send(
                Event.FeishuRefreshCompleted(
                    artifactIds = artifactIds.toSet(),
                    shouldMerge = shouldMerge,
                    results = results
                )
            )
        }
    }

    private fun handleFeishuRefreshCompleted(event: Event.FeishuRefreshCompleted) {
        // Ids are released before the early returns, so a failed or unmergeable refresh still lets
        // the same ids be requested again later.
        refreshingFeishuArtifactIds.removeAll(event.artifactIds)
        if (!event.shouldMerge) return
        if (event.results.isEmpty()) return
        // If two results share an artifact id, associateBy keeps the last one.
        val resultsByArtifactId = event.results.associateBy { it.artifactId }
        // Artifacts with no matching result are kept unchanged.
        val updatedArtifacts = _snapshot.value.artifacts.map { artifact ->
            val result = resultsByArtifactId[artifact.id] ?: return@map artifact
            when (result.state) {
                // A missing display name keeps the current one but still marks the artifact
                // available.
                FeishuRefreshState.Changed -> artifact.copy(
                    displayName = result.displayName ?: artifact.displayName,
                    feishuStatus = MySpaceFeishuStatus.Available
                )
                FeishuRefreshState.Empty -> artifact.copy(feishuStatus = MySpaceFeishuStatus.EmptyTitle)
                FeishuRefreshState.NoPermission -> artifact.copy(feishuStatus = MySpaceFeishuStatus.NoPermission)
                FeishuRefreshState.NotFoundOrInvalid -> artifact.copy(feishuStatus = MySpaceFeishuStatus.NotFoundOrInvalid)
                FeishuRefreshState.Ignore -> artifact
            }
        }
        _snapshot.value = _snapshot.value.copy(artifacts = updatedArtifacts)
    }

    companion object {
        private const val TAG = "KMP.MySpace"
        private const val B_CODE_SUCCESS = 0L
        private const val LARK_LIST_PATH = "/api/remote/v1/my_space/lark/list"
        private const val CONNECTOR_CONNECTIONS_PATH = "/trae/api/v3/ListConnectorConnections"
        private const val FEISHU_REFRESH_PATH = "/api/remote/v1/my_space/artifacts/refresh_link_artifact_status"
        private val json = Json { ignoreUnknownKeys = true }
        private val REQUEST_OPTIONS = KmpHttpRequestOptions(
            appId = 0,
            businessType = "trae",
            retryCount = 0
        )
        private val CONNECTOR_REQUEST_OPTIONS = KmpHttpRequestOptions(
            appId = ConnectorApi.API_APP_ID,
            businessType = ConnectorApi.API_BUSINESS_TYPE,
            retryCount = 0,
            extraHeaders = ConnectorApi.apiExtraHeaders("${ConnectorApi.OAUTH_PLATFORM}/3.5.5")
        )
    }
}
