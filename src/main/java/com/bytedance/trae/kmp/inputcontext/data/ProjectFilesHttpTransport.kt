/*
 * Lists and searches project files over HTTP for three sources: a local CLI workspace or
 * conversation, a cloud session, and a git repository. Local and session directory listings, whole
 * repository trees and discovered Explorer URLs are kept in LRU maps, all guarded by cacheMutex.
 * Each request reads the cache generation once at the start. A result is stored only if that
 * generation still matches, so invalidateCache discards results from requests that were already in
 * flight. Cloud operations first resolve an Explorer URL and then call endpoints under it.
 * Repository trees are cached whole with their etag, can be refreshed in the background with
 * If-None-Match, and are projected onto the requested relative path.
 */
package com.bytedance.trae.kmp.inputcontext.data

import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * When refreshScope is null, background refreshes of repository trees are skipped and cached trees
 * are served until the cache is invalidated or the entry is evicted.
 */
public class ProjectFilesHttpTransport(
    private val httpClient: KmpHttpClient,
    private val refreshScope: CoroutineScope? = null,
) : ProjectFilesTransport {
    /**
     * Guards every cache map, the refresh marker set and cacheGeneration; every read and write of
     * them in this class happens inside withLock.
     */
    internal val cacheMutex = Mutex()
    /**
     * Bumped by invalidateCache; a fetch started under an older value still returns its result but
     * no longer writes it into any cache.
     */
    private var cacheGeneration = 0L
    private val localDirectories = LinkedHashMap<LocalDirectoryKey, CachedLocalDirectory>()
    private val sessionTrees = LinkedHashMap<SessionTreeKey, CachedSessionTree>()
    private val directTrees = LinkedHashMap<DirectTreeKey, CachedDirectTree>()
    /**
     * Each marker pairs a generation with a key, so while a refresh for that key and generation is
     * running, further refresh requests are ignored.
     */
    internal val refreshingDirectTrees = mutableSetOf<CacheRefreshMarker<DirectTreeKey>>()
    /**
     * Keyed by session scope; repository requests use a null session id and so share a single
     * entry.
     */
    private val explorerUrls = LinkedHashMap<ExplorerScopeKey, String>()

    override suspend fun execute(request: ProjectFilesTransportRequest): ProjectFilesTransportResult {
        // Captured before dispatch so every cache write made during this request compares against
        // the same generation.
        val cacheGeneration = currentCacheGeneration()
        return when (request.operation) {
            ProjectFilesRequestKind.LOCAL_CHILDREN -> executeLocalDirectory(
                request,
                cacheGeneration,
            )
            // Local search results are never cached; each call goes to the network.
            ProjectFilesRequestKind.LOCAL_SEARCH -> executeLocalRequest(
                request,
                LOCAL_SEARCH_PATH,
            )
            // Both cloud searches share one uncached path that differs only in endpoint and
            // queries.
            ProjectFilesRequestKind.SESSION_SEARCH,
            ProjectFilesRequestKind.REPOSITORY_SEARCH,
            -> executeCloudSearch(request, cacheGeneration)
            ProjectFilesRequestKind.SESSION_TREE -> executeSessionTree(
                request,
                cacheGeneration,
            )
            ProjectFilesRequestKind.REPOSITORY_TREE -> executeRepositoryTree(
                request,
                cacheGeneration,
            )
        }
    }

    /**
     * Bumping the generation under the same lock as the clears stops any in-flight fetch from
     * refilling the maps with results from before the invalidation.
     */
    override suspend fun invalidateCache() {
        cacheMutex.withLock {
            cacheGeneration += 1
            localDirectories.clear()
            sessionTrees.clear()
            directTrees.clear()
            refreshingDirectTrees.clear()
            explorerUrls.clear()
        }
    }

    private suspend fun executeLocalDirectory(
        request: ProjectFilesTransportRequest,
        cacheGeneration: Long,
    ): ProjectFilesTransportResult {
        // Only the first page is cached; a request carrying a cursor always goes to the network.
        // The key includes the limit, so the same directory fetched with two limits occupies two
        // entries.
        if (!request.cursor.isNullOrBlank()) {
            return executeLocalRequest(request, LOCAL_FILE_LIST_PATH)
        }
        val cliId = requireNotNull(request.cliId)
        val key =
            LocalDirectoryKey(
                cliId = cliId,
                conversationId = request.conversationId,
                workspaceRoot = request.workspaceRoot,
                relativePath = request.relativePath,
                limit = request.limit,
            )
        val cached = cachedLocalDirectory(key)
        // Without forceRefresh, a cache hit returns with no network call.
        if (!request.forceRefresh) {
            return if (cached != null) {
                ProjectFilesTransportResult.Success(cached.response)
            } else {
                fetchAndCacheLocalDirectory(request, key, cacheGeneration)
            }
        }
        val remote = fetchAndCacheLocalDirectory(request, key, cacheGeneration)
        // With forceRefresh, a remote success wins. On failure, the stale cached response is
        // returned if one existed; otherwise the failure is passed back.
        if (remote is ProjectFilesTransportResult.Success || cached == null) {
            return remote
        }
        return ProjectFilesTransportResult.Success(cached.response)
    }

    private suspend fun cachedLocalDirectory(
        key: LocalDirectoryKey,
    ): CachedLocalDirectory? = cacheMutex.withLock {
        // Removing and reinserting the entry moves it to the end of the LinkedHashMap insertion
        // order, which marks it most recently used; eviction removes from the front.
        localDirectories.remove(key)?.also { localDirectories[key] = it }
    }

    private suspend fun fetchAndCacheLocalDirectory(
        request: ProjectFilesTransportRequest,
        key: LocalDirectoryKey,
        cacheGeneration: Long,
    ): ProjectFilesTransportResult {
        val result = executeLocalRequest(request, LOCAL_FILE_LIST_PATH)
        if (result !is ProjectFilesTransportResult.Success) {
            return result
        }
        cacheMutex.withLock {
            // A changed generation means invalidateCache ran during the fetch, so the result is
            // returned to the caller but not stored.
            if (this.cacheGeneration != cacheGeneration) {
                return@withLock
            }
            localDirectories[key] = CachedLocalDirectory(result.response)
            // Evicts least recently used entries; storing a 257th directory removes the first key
            // in order.
            while (localDirectories.size > MAX_CACHED_LOCAL_DIRECTORIES) {
                localDirectories.remove(
                    localDirectories.keys.first(),
                )
            }
        }
        return result
    }

    /**
     * Local operations use the Ai host; only child listings keep the next cursor in the result.
     */
    private suspend fun executeLocalRequest(
        request: ProjectFilesTransportRequest,
        path: String,
    ): ProjectFilesTransportResult = httpClient.getResult(
        hostType = KmpHostType.Ai,
        path = path,
        queries = localQueries(request),
        options = requestOptions(authenticated = true, hostType = KmpHostType.Ai),
        deserializer = KmpBusinessResponse.serializer(
            LocalProjectFilesDataDto.serializer(),
        ),
    ).toLocalResult(includeNextCursor = request.operation == ProjectFilesRequestKind.LOCAL_CHILDREN)

    private suspend fun executeCloudSearch(
        request: ProjectFilesTransportRequest,
        cacheGeneration: Long,
    ): ProjectFilesTransportResult {
        // If discovery fails, the call returns the shared retryable failure without making the
        // search request.
        val explorerUrl =
            discoverExplorerUrl(request.sessionId, cacheGeneration)
                ?: return EXPLORER_DISCOVERY_FAILURE
        val endpoint =
            when (request.operation) {
                ProjectFilesRequestKind.SESSION_SEARCH -> "/atfile"
                ProjectFilesRequestKind.REPOSITORY_SEARCH -> "/direct/atfile"
                else -> error("not a cloud search operation")
            }
        val response =
            httpClient.getResult(
                hostType = KmpHostType.Remote,
                path =
                    if (request.operation == ProjectFilesRequestKind.SESSION_SEARCH) {
                        // Session search inserts the session id into the Explorer URL, while
                        // repository search uses the URL unchanged. Both paths are built from the
                        // discovered URL, hence allowAbsoluteUrl.
                        explorerUrl.withSessionId(requireNotNull(request.sessionId)).endpoint(endpoint)
                    } else {
                        explorerUrl.endpoint(endpoint)
                    },
                queries = searchQueries(request),
                options = requestOptions(authenticated = true, allowAbsoluteUrl = true),
                deserializer = AtFileEnvelopeDto.serializer(),
            )
        return response.toAtFileResult()
    }

    private suspend fun executeSessionTree(
        request: ProjectFilesTransportRequest,
        cacheGeneration: Long,
    ): ProjectFilesTransportResult {
        val sessionId = requireNotNull(request.sessionId)
        // The cache key uses the normalized relative path, while the request query below sends the
        // raw path.
        val key =
            SessionTreeKey(
                sessionId = sessionId,
                relativePath = request.relativePath.normalizedParentRequest(),
            )
        val cached = cachedSessionTree(key)
        if (!request.forceRefresh) {
            return if (cached != null) {
                ProjectFilesTransportResult.Success(cached.response)
            } else {
                fetchAndCacheSessionTree(request, key, cacheGeneration)
            }
        }
        val remote = fetchAndCacheSessionTree(request, key, cacheGeneration)
        // Falls back in the same way as the local listing: fresh success first, then the stale
        // cache, then the failure.
        if (remote is ProjectFilesTransportResult.Success) {
            return remote
        }
        if (cached != null) {
            return ProjectFilesTransportResult.Success(cached.response)
        }
        return remote
    }

    private suspend fun cachedSessionTree(
        key: SessionTreeKey,
    ): CachedSessionTree? = cacheMutex.withLock {
        sessionTrees.remove(key)?.also { sessionTrees[key] = it }
    }

    private suspend fun fetchAndCacheSessionTree(
        request: ProjectFilesTransportRequest,
        key: SessionTreeKey,
        cacheGeneration: Long,
    ): ProjectFilesTransportResult {
        val sessionId = requireNotNull(request.sessionId)
        val explorerUrl =
            discoverExplorerUrl(sessionId, cacheGeneration)
                ?: return EXPLORER_DISCOVERY_FAILURE
        // A null or blank path is sent as ".", and the limit is fixed at 200 regardless of
        // request.limit.
        val response =
            httpClient.getResult(
                hostType = KmpHostType.Remote,
                path = explorerUrl.withSessionId(sessionId).endpoint("/file-tree"),
                queries =
                    mapOf(
                        "path" to request.relativePath.orEmpty().ifBlank { "." },
                        "limit" to SESSION_TREE_LIMIT.toString(),
                    ),
                options = requestOptions(authenticated = true, allowAbsoluteUrl = true),
                deserializer = SessionFileTreeEnvelopeDto.serializer(),
            ).toSessionTreeResult()
        if (response !is ProjectFilesTransportResult.Success) {
            return response
        }
        cacheMutex.withLock {
            if (this.cacheGeneration != cacheGeneration) {
                return@withLock
            }
            sessionTrees[key] = CachedSessionTree(response.response)
            while (sessionTrees.size > MAX_CACHED_SESSION_DIRECTORIES) {
                sessionTrees.remove(sessionTrees.keys.first())
            }
        }
        return response
    }

    private suspend fun executeRepositoryTree(
        request: ProjectFilesTransportRequest,
        cacheGeneration: Long,
    ): ProjectFilesTransportResult {
        val key =
            DirectTreeKey(
                gitRepo = requireNotNull(request.gitRepo),
                gitRef = requireNotNull(request.gitRef),
            )
        // On a cache miss, the whole tree is fetched in the foreground with no etag.
        val cached = cachedDirectTree(key)
            ?: return fetchAndCacheDirectTree(request, key, etag = null, cacheGeneration)
        // On a cache hit, the cached tree is returned at once, and any refresh runs afterwards in
        // refreshScope.
        if (request.refreshCacheInBackground) {
            scheduleDirectTreeRefresh(request, key, cacheGeneration)
        }
        // The cache holds the whole repository tree, so any relative path is answered from one
        // entry.
        return cached.index.project(request.relativePath)
    }

    internal suspend fun cachedDirectTree(
        key: DirectTreeKey,
    ): CachedDirectTree? = cacheMutex.withLock {
        directTrees.remove(key)?.also { directTrees[key] = it }
    }

    private suspend fun scheduleDirectTreeRefresh(
        request: ProjectFilesTransportRequest,
        key: DirectTreeKey,
        cacheGeneration: Long,
    ) {
        // Without a scope, no refresh is attempted.
        val scope = refreshScope ?: return
        val marker = CacheRefreshMarker(cacheGeneration, key)
        val shouldStart =
            cacheMutex.withLock {
                // add returns false when the same generation and key marker is already present,
                // which stops a duplicate launch.
                refreshingDirectTrees.add(marker)
            }
        if (!shouldStart) {
            return
        }
        scope.launch {
            try {
                // The cache is read again inside the coroutine. If the entry was evicted or
                // invalidated meanwhile, the refresh is skipped; otherwise its etag is sent as
                // If-None-Match.
                val cached =
                    cachedDirectTree(key)
                        ?: return@launch
                fetchAndCacheDirectTree(
                    request = request,
                    key = key,
                    etag = cached.etag,
                    cacheGeneration = cacheGeneration,
                )
            } finally {
                // The marker is cleared when the refresh ends, whether it succeeded, failed or
                // returned early, so a later request can schedule another refresh.
                cacheMutex.withLock { refreshingDirectTrees.remove(marker) }
            }
        }
    }

    internal suspend fun fetchAndCacheDirectTree(
        request: ProjectFilesTransportRequest,
        key: DirectTreeKey,
        etag: String?,
        cacheGeneration: Long,
    ): ProjectFilesTransportResult {
        val gitRepo = requireNotNull(request.gitRepo)
        val gitRef = requireNotNull(request.gitRef)
        // Repository trees always use the session-less Explorer scope.
        val explorerUrl =
            discoverExplorerUrl(sessionId = null, cacheGeneration = cacheGeneration)
                ?: return EXPLORER_DISCOVERY_FAILURE
        val response =
            httpClient.getResult(
                hostType = KmpHostType.Remote,
                path = explorerUrl.endpoint("/direct/file-tree"),
                queries =
                    mapOf(
                        "git_repo" to gitRepo,
                        "git_ref" to gitRef,
                    ),
                headers = if (etag != null) mapOf("If-None-Match" to etag) else emptyMap(),
                options = requestOptions(authenticated = true, allowAbsoluteUrl = true),
                deserializer = DirectFileTreeEnvelopeDto.serializer(),
            )
        // An unchanged tree is served from the cache.
        if (response.statusCode == HTTP_NOT_MODIFIED) {
            // A 304 re-reads the cache rather than using the caller's copy. If the entry is gone,
            // the result is a retryable failure carrying status 304; nothing is stored.
            return cachedDirectTree(key)?.index?.project(request.relativePath)
                ?: ProjectFilesTransportResult.Failure(
                    code = null,
                    httpStatus = HTTP_NOT_MODIFIED,
                    message = "Project Files returned 304 without a cached tree",
                    retryable = true,
                    requestId = response.requestId(),
                )
        }
        // A transport error or a non-2xx status becomes an HTTP failure before the body is
        // examined.
        if (response.error != null || response.statusCode !in HTTP_SUCCESS_RANGE) {
            return response.toHttpFailure("Project Files tree request failed")
        }
        val envelope =
            response.data
                ?: return response.toHttpFailure("Project Files tree response is empty")
        // The code and message come from the business error first, then the envelope, then a
        // default message. retryable follows a status of 500 or higher.
        envelope.businessError()?.let { error ->
            return ProjectFilesTransportResult.Failure(
                code = error.code?.toString() ?: envelope.code?.toString(),
                httpStatus = response.statusCode,
                message =
                    error.message
                        .orEmpty()
                        .ifBlank { envelope.message.orEmpty() }
                        .ifBlank { "Project Files tree request failed" },
                retryable = response.statusCode >= 500,
                requestId = response.requestId(),
            )
        }
        // A success envelope without data is treated as retryable.
        val data =
            envelope.data
                ?: return ProjectFilesTransportResult.Failure(
                    code = envelope.code?.toString(),
                    httpStatus = response.statusCode,
                    message =
                        envelope.message.orEmpty().ifBlank {
                            "Project Files tree response is empty"
                        },
                    retryable = true,
                    requestId = response.requestId(),
                )
        // The entry count limit of 200,000 is checked before the byte size. Either limit yields a
        // non-retryable RESPONSE_TOO_LARGE failure, and the tree is not cached.
        if (data.totalEntryCount > MAX_DIRECT_TREE_ENTRIES) {
            return ProjectFilesTransportResult.Failure(
                code = "RESPONSE_TOO_LARGE",
                httpStatus = response.statusCode,
                message = "Project Files tree exceeds the entry limit",
                retryable = false,
                requestId = response.requestId(),
            )
        }
        // Size is the UTF-8 byte length of the raw body, compared with 16 × 1024 × 1024 =
        // 16,777,216 bytes; a missing raw body counts as 0.
        val rawBodyBytes = response.rawBody?.encodeToByteArray()?.size ?: 0
        if (rawBodyBytes > MAX_DIRECT_TREE_RESPONSE_BYTES) {
            return ProjectFilesTransportResult.Failure(
                code = "RESPONSE_TOO_LARGE",
                httpStatus = response.statusCode,
                message = "Project Files tree exceeds the response size limit",
                retryable = false,
                requestId = response.requestId(),
            )
        }
        // The index is built only after both limits pass.
        val index = data.toIndex()
        cacheMutex.withLock {
            if (this.cacheGeneration != cacheGeneration) {
                return@withLock
            }
            // The etag is read from the response headers and may be null; in that case, later
            // refreshes of this key send no If-None-Match.
            directTrees[key] =
                CachedDirectTree(
                    etag = response.headers.header("etag"),
                    index = index,
                )
            // At most two whole trees are kept, so a third repository or ref evicts the least
            // recently used one.
            while (directTrees.size > MAX_CACHED_DIRECT_TREES) {
                directTrees.remove(directTrees.keys.first())
            }
        }
        return index.project(request.relativePath)
    }

    /**
     * Returns the cached URL when present. Otherwise it queries the explorer endpoint, with
     * session_id only when a session is given. It returns null when the body is missing, the
     * business code is not 0 or 200, or isSafeExplorerUrl rejects the URL. Only accepted URLs are
     * cached, so a failed lookup is retried on the next call.
     */
    private suspend fun discoverExplorerUrl(
        sessionId: String?,
        cacheGeneration: Long,
    ): String? {
        val key = ExplorerScopeKey(sessionId)
        cachedExplorerUrl(key)?.let { return it }
        val queries = sessionId?.let { mapOf("session_id" to it) }.orEmpty()
        val envelope =
            httpClient
                .getResult(
                    hostType = KmpHostType.Remote,
                    path = "/api/remote/v1/explorer",
                    queries = queries,
                    options = requestOptions(authenticated = true),
                    deserializer = KmpBusinessResponse.serializer(ExplorerLocationDto.serializer()),
                ).data
                ?: return null
        if (!envelope.isSuccess(REMOTE_SUCCESS_CODES)) {
            return null
        }
        return envelope.data
            ?.resolvedUrl()
            ?.takeIf(::isSafeExplorerUrl)
            ?.also { url ->
                cacheMutex.withLock {
                    if (this.cacheGeneration != cacheGeneration) {
                        return@withLock
                    }
                    explorerUrls[key] = url
                    while (explorerUrls.size > MAX_CACHED_EXPLORER_URLS) {
                        explorerUrls.remove(explorerUrls.keys.first())
                    }
                }
            }
    }

    /**
     * Read under the lock so the value stays consistent with concurrent invalidateCache calls.
     */
    private suspend fun currentCacheGeneration(): Long = cacheMutex.withLock {
        cacheGeneration
    }

    private suspend fun cachedExplorerUrl(
        key: ExplorerScopeKey,
    ): String? = cacheMutex.withLock {
        explorerUrls.remove(key)?.also { explorerUrls[key] = it }
    }

    /**
     * The scope is sent as a JSON string, and a workspace root takes priority over a conversation;
     * workspaceRoot "/w" becomes {"kind":"workspace","workspace_root":"/w"}. If both are blank,
     * check throws IllegalStateException.
     */
    private fun localQueries(request: ProjectFilesTransportRequest): Map<String, String> {
        val queries = mutableMapOf<String, String>()
        queries["cli_id"] = requireNotNull(request.cliId)
        queries["scope"] =
            if (!request.workspaceRoot.isNullOrBlank()) {
                buildJsonObject {
                    put("kind", "workspace")
                    put("workspace_root", request.workspaceRoot)
                }
            } else {
                check(!request.conversationId.isNullOrBlank()) {
                    "local Project Files requires a workspace or conversation scope"
                }
                buildJsonObject {
                    put("kind", "conversation")
                    put("conversation_id", request.conversationId)
                }
            }.toString()
        when (request.operation) {
            ProjectFilesRequestKind.LOCAL_CHILDREN -> {
                // Child listings always send parent_relative_path, using an empty string for the
                // root; search sends it only when it is non-blank.
                queries["parent_relative_path"] = request.relativePath.orEmpty()
                if (!request.cursor.isNullOrBlank()) {
                    queries["cursor"] = request.cursor
                }
            }
            ProjectFilesRequestKind.LOCAL_SEARCH -> {
                queries["keyword"] = requireNotNull(request.keyword)
                if (!request.relativePath.isNullOrBlank()) {
                    queries["parent_relative_path"] = request.relativePath
                }
            }
            else -> error("not a local Project Files operation")
        }
        // The limit is always sent, for both local operations.
        queries["limit"] = request.limit.toString()
        return queries
    }

    private fun searchQueries(request: ProjectFilesTransportRequest): Map<String, String> {
        val queries = mutableMapOf<String, String>()
        // Only repository search adds git_repo and git_ref; session search relies on the session
        // id in the URL instead.
        if (request.operation == ProjectFilesRequestKind.REPOSITORY_SEARCH) {
            queries["git_repo"] = requireNotNull(request.gitRepo)
            queries["git_ref"] = requireNotNull(request.gitRef)
        }
        queries["keyword"] = requireNotNull(request.keyword)
        if (!request.relativePath.isNullOrBlank()) {
            queries["path"] = request.relativePath
        }
        queries["limit"] = request.limit.toString()
        return queries
    }

    /**
     * Host defaults to Remote. Every call in this class passes authenticated = true, so requests
     * carry the CloudIdeJwtAuthorization auth.
     */
    private fun requestOptions(
        authenticated: Boolean,
        hostType: KmpHostType = KmpHostType.Remote,
        allowAbsoluteUrl: Boolean = false,
    ): KmpHttpRequestOptions = KmpHttpRequestOptions(
        operationName = REQUEST_SCENARIO,
        auth =
            if (authenticated) {
                KmpRequestAuth.CloudIdeJwtAuthorization
            } else {
                KmpRequestAuth.None
            },
        hostType = hostType,
        allowAbsoluteUrl = allowAbsoluteUrl,
    )

    private companion object {
        const val LOCAL_FILE_LIST_PATH = "/api/solo_hub/v1/apps/clis/files_folders"
        const val LOCAL_SEARCH_PATH = "/api/solo_hub/v1/apps/clis/files_folders/search"
        const val REQUEST_SCENARIO = "input_context_project_files"
        const val SESSION_TREE_LIMIT = 200
        const val MAX_CACHED_EXPLORER_URLS = 16
        const val MAX_CACHED_LOCAL_DIRECTORIES = 256
        const val MAX_CACHED_SESSION_DIRECTORIES = 256
        // This limit counts whole repository trees, each of which may hold up to 200,000 entries.
        const val MAX_CACHED_DIRECT_TREES = 2
        const val MAX_DIRECT_TREE_ENTRIES = 200_000
        const val MAX_DIRECT_TREE_RESPONSE_BYTES = 16 * 1024 * 1024
        val HTTP_SUCCESS_RANGE = 200..299
        const val HTTP_NOT_MODIFIED = 304
        // Business codes that discoverExplorerUrl accepts as success.
        val REMOTE_SUCCESS_CODES = setOf(0L, 200L)
        // One shared failure with no HTTP status, returned by every path whose Explorer discovery
        // fails.
        val EXPLORER_DISCOVERY_FAILURE =
            ProjectFilesTransportResult.Failure(
                code = "EXPLORER_DISCOVERY_FAILED",
                message = "Unable to resolve a valid Explorer URL",
                retryable = true,
            )
    }
}
