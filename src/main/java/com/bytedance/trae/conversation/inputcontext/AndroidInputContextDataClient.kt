package com.bytedance.trae.conversation.inputcontext

import com.bytedance.trae.kmp.inputcontext.data.ArtifactThumbnailResult
import com.bytedance.trae.kmp.inputcontext.data.ArtifactsClient
import com.bytedance.trae.kmp.inputcontext.data.ArtifactsResult
import com.bytedance.trae.kmp.inputcontext.data.DataAvailability
import com.bytedance.trae.kmp.inputcontext.data.InputContextRuntime
import com.bytedance.trae.kmp.inputcontext.data.LarkContactsClient
import com.bytedance.trae.kmp.inputcontext.data.LarkContactsResult
import com.bytedance.trae.kmp.inputcontext.data.LarkDocsClient
import com.bytedance.trae.kmp.inputcontext.data.LarkDocsResult
import com.bytedance.trae.kmp.inputcontext.data.LocalProjectContext
import com.bytedance.trae.kmp.inputcontext.data.ProjectFilesClient
import com.bytedance.trae.kmp.inputcontext.data.ProjectFilesResult

internal class AndroidInputContextDataClient(
    private val projectFilesClient: (InputContextRuntime) -> ProjectFilesClient,
    private val artifactsClient: (InputContextRuntime) -> ArtifactsClient,
    private val larkDocsClient: (InputContextRuntime) -> LarkDocsClient,
    private val larkContactsClient: (InputContextRuntime) -> LarkContactsClient,
) : InputContextDataClient {
    /**
     * Callers that pass no runtime get ContextRuntime.WORK.
     */
    override fun availability(source: ContextSource): ContextSourceAvailability =
        availability(source, ContextRuntime.WORK)

    override fun availability(
        source: ContextSource,
        runtime: ContextRuntime,
    ): ContextSourceAvailability {
        // Android-owned sources are hidden here before any client is built, so the SKILLS/PLUGINS
        // branch below is only reached if one of them is missing from
        // ANDROID_OWNED_CONTEXT_SOURCES, and then error() throws IllegalStateException.
        if (source in ANDROID_OWNED_CONTEXT_SOURCES) {
            return ContextSourceAvailability.unavailable(ContextUnavailableReason.HIDDEN)
        }
        val kmpRuntime = runtime.toKmp()
        val availability =
            when (source) {
                ContextSource.PROJECT_FILES -> projectFilesClient(kmpRuntime).availability()
                ContextSource.LIBRARY -> artifactsClient(kmpRuntime).availability()
                ContextSource.LARK_DOCS -> larkDocsClient(kmpRuntime).availability()
                ContextSource.LARK_CONTACTS -> larkContactsClient(kmpRuntime).availability()
                ContextSource.SKILLS,
                ContextSource.PLUGINS,
                -> error("Android-owned source escaped native branch")
            }
        return availability.toAndroid()
    }

    override suspend fun loadPage(request: ContextPageRequest): ContextLoadResult {
        // Same guard as availability(): owned sources return HIDDEN without reaching the when,
        // which must stay exhaustive over ContextSource.
        if (request.source in ANDROID_OWNED_CONTEXT_SOURCES) {
            return ContextLoadResult.Unavailable(ContextUnavailableReason.HIDDEN)
        }
        return when (request.source) {
            ContextSource.PROJECT_FILES -> loadProjectFiles(request)
            ContextSource.LIBRARY -> loadArtifacts(request)
            ContextSource.LARK_DOCS -> loadLarkDocs(request)
            ContextSource.LARK_CONTACTS -> loadLarkContacts(request)
            ContextSource.SKILLS,
            ContextSource.PLUGINS,
            -> error("Android-owned source escaped native branch")
        }
    }

    /**
     * No ANDROID_OWNED_CONTEXT_SOURCES check here; only LIBRARY items have thumbnails, other
     * native sources report NOT_READY and SKILLS/PLUGINS report HIDDEN.
     */
    override suspend fun loadThumbnail(request: ContextThumbnailRequest): ContextThumbnailResult =
        when (request.source) {
            ContextSource.LIBRARY ->
                artifactsClient(request.runtime.toKmp())
                    .loadArtifactThumbnail(request.itemId, request.thumbnail)
                    .toAndroid()
            ContextSource.PROJECT_FILES,
            ContextSource.LARK_DOCS,
            ContextSource.LARK_CONTACTS,
            -> ContextThumbnailResult.Unavailable(ContextUnavailableReason.NOT_READY)
            ContextSource.SKILLS,
            ContextSource.PLUGINS,
            -> ContextThumbnailResult.Unavailable(ContextUnavailableReason.HIDDEN)
        }

    private suspend fun loadProjectFiles(request: ContextPageRequest): ContextLoadResult {
        // Blank ids count as absent, so "" and "  " take the same path as null in every check
        // below.
        val deviceId = request.deviceId?.takeIf(String::isNotBlank)
        val workspaceFolder = request.workspaceFolder?.takeIf(String::isNotBlank)
        val remoteSessionId = request.remoteSessionId?.takeIf(String::isNotBlank)
        val gitRepo = request.gitRepo?.takeIf(String::isNotBlank)
        val gitRef = request.gitRef?.takeIf(String::isNotBlank)
        // A local device needs a workspace or session; without one, a remote session or a git repo/ref is required.
        if (!((deviceId != null && (workspaceFolder != null || remoteSessionId != null)) ||
            (deviceId == null && (remoteSessionId != null || (gitRepo != null && gitRef != null))))
        ) {
            return ContextLoadResult.Success(ContextPage(emptyList()))
        }
        // A client is obtained from its factory on every call, for the request's runtime.
        val client = projectFilesClient(request.runtime.toKmp())
        return if (deviceId != null) {
            val context =
                LocalProjectContext(
                    cliId = deviceId,
                    conversationId = remoteSessionId.takeIf { workspaceFolder == null },
                    workspaceRoot = workspaceFolder,
                )
            // A blank query browses the tree under parentId; any other query searches, scoped to
            // parentId when given.
            if (request.query.isBlank()) {
                client.getLocalDirectoryChildren(
                    context.cliId,
                    context.conversationId,
                    context.workspaceRoot,
                    request.parentId.orEmpty(),
                    request.pageToken,
                    20,
                    request.forceRefresh,
                ).toAndroid()
            } else {
                client.searchLocalFiles(context, request.query, request.parentId, 20).toAndroid()
            }
        } else if (remoteSessionId != null) {
            if (request.query.isBlank()) {
                client.getSessionFileTree(
                    remoteSessionId,
                    request.parentId ?: ".",
                    request.forceRefresh,
                ).toAndroid()
            } else {
                client.searchSessionFiles(
                    remoteSessionId,
                    request.query,
                    request.parentId,
                ).toAndroid()
            }
        } else if (gitRepo != null && gitRef != null) {
            if (request.query.isBlank()) {
                // The repository tree honours refreshCacheInBackground, not forceRefresh.
                client.getRepositoryFileTree(
                    gitRepo,
                    gitRef,
                    request.parentId ?: ".",
                    request.refreshCacheInBackground,
                ).toAndroid()
            } else {
                client.searchRepositoryFiles(gitRepo, gitRef, request.query, request.parentId).toAndroid()
            }
        } else {
            ContextLoadResult.Success(ContextPage(emptyList()))
        }
    }

    private suspend fun loadArtifacts(request: ContextPageRequest): ContextLoadResult {
        // Library items are per remote session; without a session id the page is empty.
        val sessionId = request.remoteSessionId?.takeIf(String::isNotBlank)
            ?: return ContextLoadResult.Success(ContextPage(emptyList()))
        val client = artifactsClient(request.runtime.toKmp())
        return if (request.query.isBlank()) {
            client.getSessionArtifacts(sessionId, 20, request.pageToken).toAndroid()
        } else {
            client.searchSessionArtifacts(sessionId, request.query, 20, request.pageToken).toAndroid()
        }
    }

    private suspend fun loadLarkDocs(request: ContextPageRequest): ContextLoadResult =
        larkDocsClient(request.runtime.toKmp())
            .let {
                if (request.query.isBlank()) {
                    it.getOwnedDocuments(pageToken = request.pageToken)
                } else {
                    it.searchDocuments(request.query, pageToken = request.pageToken)
                }
            }
            .toAndroid()

    private suspend fun loadLarkContacts(request: ContextPageRequest): ContextLoadResult =
        larkContactsClient(request.runtime.toKmp())
            .let {
                if (request.query.isBlank()) {
                    it.getRecentContacts(request.pageToken)
                } else {
                    it.searchContacts(request.query, request.pageToken)
                }
            }
            .toAndroid()
}
