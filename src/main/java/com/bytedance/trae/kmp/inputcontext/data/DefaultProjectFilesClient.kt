/*
 * Maps each ProjectFilesClient operation onto one generic page-loading client. Every public method
 * turns its arguments into named fields and hands them to the private request helper, along with a
 * ProjectFilesRequestKind. The helper asks that kind to validate the fields and returns early if
 * they are rejected. Otherwise it builds a ContextPageRequest tagged with
 * ContextSource.PROJECT_FILES and the runtime, loads it through the injected client and converts
 * the page. The class holds no state between calls beyond the constructor's runtime and client.
 */
package com.bytedance.trae.kmp.inputcontext.data

class DefaultProjectFilesClient(
    private val runtime: InputContextRuntime,
    private val client: InputContextDataClient = RegistryInputContextDataClient(),
) : ProjectFilesClient {
    /**
     * Availability is asked of the same client with the same source and runtime used for loading.
     */
    override fun availability(): DataAvailability = client.availability(ContextSource.PROJECT_FILES, runtime)

    /**
     * Tree listings normalize the path before sending it as the parent id. They pass no query or
     * limit, so they use the helper's empty query and limit of 20.
     */
    override suspend fun getSessionFileTree(sessionId: String, path: String, forceRefresh: Boolean): ProjectFilesResult =
        request(
            kind = ProjectFilesRequestKind.SESSION_TREE,
            parentId = path.normalizedTreePath(),
            sessionId = sessionId,
            forceRefresh = forceRefresh,
        )

    /**
     * Repository trees forward refreshCacheInBackground instead of forceRefresh, so forceRefresh
     * stays false for this kind.
     */
    override suspend fun getRepositoryFileTree(
        gitRepo: String,
        gitRef: String,
        path: String,
        refreshCacheInBackground: Boolean,
    ): ProjectFilesResult = request(
        kind = ProjectFilesRequestKind.REPOSITORY_TREE,
        parentId = path.normalizedTreePath(),
        gitRepo = gitRepo,
        gitRef = gitRef,
        refreshCacheInBackground = refreshCacheInBackground,
    )

    /**
     * Searches forward the optional path as the parent id unnormalized, and a null path stays
     * null.
     */
    override suspend fun searchSessionFiles(
        sessionId: String,
        keyword: String,
        path: String?,
        limit: Int,
    ): ProjectFilesResult = request(
        kind = ProjectFilesRequestKind.SESSION_SEARCH,
        query = keyword,
        sessionId = sessionId,
        parentId = path,
        limit = limit,
    )

    override suspend fun searchRepositoryFiles(
        gitRepo: String,
        gitRef: String,
        keyword: String,
        path: String?,
        limit: Int,
    ): ProjectFilesResult = request(
        kind = ProjectFilesRequestKind.REPOSITORY_SEARCH,
        query = keyword,
        gitRepo = gitRepo,
        gitRef = gitRef,
        parentId = path,
        limit = limit,
    )

    /**
     * Only this method supplies a page token, taken from the cursor. The CLI id becomes the device
     * id and the workspace root becomes the workspace folder.
     */
    override suspend fun getLocalDirectoryChildren(
        cliId: String,
        conversationId: String?,
        workspaceRoot: String?,
        parentRelativePath: String,
        cursor: String?,
        limit: Int,
        forceRefresh: Boolean,
    ): ProjectFilesResult = request(
        kind = ProjectFilesRequestKind.LOCAL_CHILDREN,
        pageToken = cursor,
        deviceId = cliId,
        conversationId = conversationId,
        workspaceFolder = workspaceRoot,
        parentId = parentRelativePath,
        forceRefresh = forceRefresh,
        limit = limit,
    )

    override suspend fun searchLocalFiles(
        scope: LocalProjectContext,
        keyword: String,
        parentRelativePath: String?,
        limit: Int,
    ): ProjectFilesResult = request(
        kind = ProjectFilesRequestKind.LOCAL_SEARCH,
        query = keyword,
        deviceId = scope.cliId,
        conversationId = scope.conversationId,
        workspaceFolder = scope.workspaceRoot,
        parentId = parentRelativePath,
        limit = limit,
    )

    @Suppress("LongParameterList")
    private suspend fun request(
        kind: ProjectFilesRequestKind,
        query: String = "",
        pageToken: String? = null,
        parentId: String? = null,
        sessionId: String? = null,
        conversationId: String? = null,
        deviceId: String? = null,
        workspaceFolder: String? = null,
        gitRepo: String? = null,
        gitRef: String? = null,
        forceRefresh: Boolean = false,
        refreshCacheInBackground: Boolean = false,
        limit: Int = 20,
    ): ProjectFilesResult {
        // Validation is left to the request kind. On rejection no load is attempted and
        // INVALID_REQUEST is returned.
        if (!kind.isValid(sessionId, gitRepo, gitRef, deviceId, conversationId, workspaceFolder, query, limit)) {
            return ProjectFilesResult.Unavailable(DataUnavailableReason.INVALID_REQUEST)
        }
        val request = ContextPageRequest(
            source = ContextSource.PROJECT_FILES,
            runtime = runtime,
            query = query,
            pageToken = pageToken,
            parentId = parentId,
            sessionId = sessionId,
            conversationId = conversationId,
            deviceId = deviceId,
            workspaceFolder = workspaceFolder,
            gitRepo = gitRepo,
            gitRef = gitRef,
            projectFilesRequestKind = kind,
            forceRefresh = forceRefresh,
            refreshCacheInBackground = refreshCacheInBackground,
            limit = limit,
        )
        // Both paths yield a ProjectFilesResult, so callers handle one type for rejection and for
        // loaded pages.
        return client.loadPage(request).toProjectFilesResult()
    }
}
