/*
 * Adapts the shared input-context data clients (project files, artifacts, docs and contacts) to
 * the Android context-picker model behind InputContextDataClient. A request comes in through
 * availability, loadPage or loadThumbnail and is routed by ContextSource. Android's runtime is
 * converted to the shared InputContextRuntime, and that value picks a client from one of the
 * injected factories. The client's result is then turned back into Android types by the private
 * toAndroid mappers. The Android-owned sources (skills and plugins) never reach a shared client.
 * They are answered directly as HIDDEN or unavailable.
 */
package com.bytedance.trae.conversation.inputcontext

import com.bytedance.trae.kmp.inputcontext.data.ArtifactThumbnailResult
import com.bytedance.trae.kmp.inputcontext.data.ArtifactsClient
import com.bytedance.trae.kmp.inputcontext.data.ArtifactsResult
import com.bytedance.trae.kmp.inputcontext.data.DataAuthorizationReason
import com.bytedance.trae.kmp.inputcontext.data.DataAvailability
import com.bytedance.trae.kmp.inputcontext.data.DataAvailabilityStatus
import com.bytedance.trae.kmp.inputcontext.data.DataFailure
import com.bytedance.trae.kmp.inputcontext.data.DataUnavailableReason
import com.bytedance.trae.kmp.inputcontext.data.InputContextRuntime
import com.bytedance.trae.kmp.inputcontext.data.LarkContactKind
import com.bytedance.trae.kmp.inputcontext.data.LarkContactsClient
import com.bytedance.trae.kmp.inputcontext.data.LarkContactsResult
import com.bytedance.trae.kmp.inputcontext.data.LarkDocsClient
import com.bytedance.trae.kmp.inputcontext.data.LarkDocsResult
import com.bytedance.trae.kmp.inputcontext.data.LocalProjectContext
import com.bytedance.trae.kmp.inputcontext.data.ProjectFileKind
import com.bytedance.trae.kmp.inputcontext.data.ProjectFilesClient
import com.bytedance.trae.kmp.inputcontext.data.ProjectFilesResult

/**
 * Page size for both artifact calls, listing and search alike.
 */
private const val ARTIFACTS_PAGE_SIZE = 20
/**
 * Page size passed only to the local-device listing and local search. The session and repository
 * file calls take no size argument.
 */
private const val PROJECT_FILES_PAGE_SIZE = 20

/**
 * These sources have no shared client, so every entry point short-circuits them before routing.
 * availability and loadPage report them as HIDDEN, and loadThumbnail reports them as HIDDEN
 * through its own branch.
 */
val ANDROID_OWNED_CONTEXT_SOURCES: Set<ContextSource> = setOf(ContextSource.SKILLS, ContextSource.PLUGINS)

/**
 * A one-to-one mapping, and the when is exhaustive, so adding a ContextRuntime value fails to
 * compile until a mapping is added here.
 */
internal fun ContextRuntime.toKmp(): InputContextRuntime {
    return when (this) {
        ContextRuntime.WORK -> InputContextRuntime.WORK
        ContextRuntime.CODE -> InputContextRuntime.CODE
        ContextRuntime.TOB -> InputContextRuntime.TOB
    }
}

/**
 * Any status other than AVAILABLE must carry a reason. A null reason makes requireNotNull throw
 * IllegalArgumentException instead of producing an availability.
 */
private fun DataAvailability.toAndroid(): ContextSourceAvailability {
    return if (status == DataAvailabilityStatus.AVAILABLE) {
        ContextSourceAvailability.available()
    } else {
        ContextSourceAvailability.unavailable(requireNotNull(reason).toAndroid())
    }
}

/**
 * Mapping is one-to-one except at the end, where two shared reasons collapse into one Android
 * reason.
 */
private fun DataUnavailableReason.toAndroid(): ContextUnavailableReason {
    return when (this) {
        DataUnavailableReason.NOT_INSTALLED -> ContextUnavailableReason.NOT_INSTALLED
        DataUnavailableReason.HIDDEN -> ContextUnavailableReason.HIDDEN
        DataUnavailableReason.RUNTIME_UNSUPPORTED -> ContextUnavailableReason.RUNTIME_UNSUPPORTED
        DataUnavailableReason.DEVICE_UNAVAILABLE -> ContextUnavailableReason.DEVICE_UNAVAILABLE
        // INVALID_REQUEST is reported to Android as NOT_READY, so callers cannot tell these two
        // cases apart.
        DataUnavailableReason.NOT_READY,
        DataUnavailableReason.INVALID_REQUEST -> ContextUnavailableReason.NOT_READY
    }
}

private fun DataAuthorizationReason.toAndroid(): ContextAuthorizationReason {
    return when (this) {
        DataAuthorizationReason.LOGIN_REQUIRED -> ContextAuthorizationReason.LOGIN_REQUIRED
        DataAuthorizationReason.GRANT_REQUIRED -> ContextAuthorizationReason.GRANT_REQUIRED
    }
}

/**
 * The numeric code prefers the string code parsed as an Int and falls back to httpStatus. For
 * example, code "404" yields 404, while code null or "E_TIMEOUT" yields httpStatus, which may
 * itself be null.
 */
private fun DataFailure.toAndroid(): ContextLoadResult.Failure {
    return ContextLoadResult.Failure(
        code = code?.toIntOrNull() ?: httpStatus,
        message = message,
        retryable = retryable,
        requestId = requestId
    )
}

/**
 * Each artifact becomes a LIBRARY item whose selection repeats the id, name, path, type and
 * thumbnail. mimeType is carried only on the selection. The session name is used as the subtitle
 * on both.
 */
private fun ArtifactsResult.toAndroid(): ContextLoadResult {
    return when (this) {
        is ArtifactsResult.Success -> ContextLoadResult.Success(
            ContextPage(
                items = page.items.map { item ->
                    ContextItem(
                        id = item.artifactId,
                        source = ContextSource.LIBRARY,
                        kind = ContextItemKind.ARTIFACT,
                        title = item.displayName,
                        subtitle = item.sessionName,
                        path = item.relativePath,
                        thumbnail = item.thumbnailUri,
                        contentType = item.artifactType,
                        selection = InputContextSelection(
                            kind = InputContextSelectionKind.ARTIFACT,
                            source = ContextSource.LIBRARY,
                            id = item.artifactId,
                            title = item.displayName,
                            path = item.relativePath,
                            contentType = item.artifactType,
                            mimeType = item.mimeType,
                            thumbnail = item.thumbnailUri,
                            subtitle = item.sessionName
                        )
                    )
                },
                nextPageToken = page.nextPageToken
            )
        )
        is ArtifactsResult.AuthorizationRequired -> ContextLoadResult.AuthorizationRequired(
            reason = reason.toAndroid(),
            authorizationUrl = authorizationUrl
        )
        is ArtifactsResult.Unavailable -> ContextLoadResult.Unavailable(reason.toAndroid())
        is ArtifactsResult.Failure -> error.toAndroid()
    }
}

/**
 * Each node becomes a PROJECT_FILES item. Its selection holds the path and relative path, and
 * hasChildren lets the picker offer drill-down. The backend's nextCursor becomes the page token.
 */
private fun ProjectFilesResult.toAndroid(): ContextLoadResult {
    return when (this) {
        is ProjectFilesResult.Success -> ContextLoadResult.Success(
            ContextPage(
                items = page.items.map { item ->
                    val itemKind = when (item.kind) {
                        // Directories appear as FOLDER items. All four kinds map one-to-one for
                        // display.
                        ProjectFileKind.FILE -> ContextItemKind.FILE
                        ProjectFileKind.DIRECTORY -> ContextItemKind.FOLDER
                        ProjectFileKind.SYMLINK -> ContextItemKind.SYMLINK
                        ProjectFileKind.SUBMODULE -> ContextItemKind.SUBMODULE
                    }
                    // Symlinks and submodules are listed but cannot be selected.
                    val selectionKind = when (item.kind) {
                        com.bytedance.trae.kmp.inputcontext.data.ProjectFileKind.FILE -> InputContextSelectionKind.FILE
                        com.bytedance.trae.kmp.inputcontext.data.ProjectFileKind.DIRECTORY -> InputContextSelectionKind.FOLDER
                        com.bytedance.trae.kmp.inputcontext.data.ProjectFileKind.SYMLINK,
                        com.bytedance.trae.kmp.inputcontext.data.ProjectFileKind.SUBMODULE -> null
                    }
                    // selectable and selection are derived from the same null check, so a
                    // non-selectable item never carries a selection object.
                    ContextItem(
                        id = item.id,
                        source = ContextSource.PROJECT_FILES,
                        kind = itemKind,
                        title = item.name,
                        subtitle = item.relativePath,
                        path = item.path,
                        hasChildren = item.hasChildren,
                        selectable = selectionKind != null,
                        selection = selectionKind?.let {
                            // The relative path is passed as relatePath. The item itself exposes
                            // it as its subtitle.
                            InputContextSelection(
                                kind = it,
                                source = ContextSource.PROJECT_FILES,
                                id = item.id,
                                title = item.name,
                                path = item.path,
                                relatePath = item.relativePath
                            )
                        }
                    )
                },
                nextPageToken = page.nextCursor
            )
        )
        is ProjectFilesResult.AuthorizationRequired -> ContextLoadResult.AuthorizationRequired(
            reason = reason.toAndroid(),
            authorizationUrl = authorizationUrl
        )
        is ProjectFilesResult.Unavailable -> ContextLoadResult.Unavailable(reason.toAndroid())
        is ProjectFilesResult.Failure -> error.toAndroid()
    }
}

/**
 * Unlike artifacts and project files, Lark results pass the provider through on
 * AuthorizationRequired. The item's source field is carried as origin.
 */
private fun LarkDocsResult.toAndroid(): ContextLoadResult {
    // updatedAtMillis comes from the document's latest modify time and has no counterpart on the
    // selection. url and documentType appear on both the item and the selection.
    return when (this) {
        is LarkDocsResult.Success -> ContextLoadResult.Success(
            ContextPage(
                items = page.items.map { item ->
                    ContextItem(
                        id = item.documentId,
                        source = ContextSource.LARK_DOCS,
                        kind = ContextItemKind.DOCUMENT,
                        title = item.title,
                        url = item.url,
                        contentType = item.documentType,
                        origin = item.source,
                        updatedAtMillis = item.latestModifyTimeMillis,
                        selection = InputContextSelection(
                            kind = InputContextSelectionKind.LARK_DOC,
                            source = ContextSource.LARK_DOCS,
                            id = item.documentId,
                            title = item.title,
                            contentType = item.documentType,
                            url = item.url,
                            origin = item.source
                        )
                    )
                },
                nextPageToken = page.nextPageToken
            )
        )
        is LarkDocsResult.AuthorizationRequired -> ContextLoadResult.AuthorizationRequired(
            reason = reason.toAndroid(),
            authorizationUrl = authorizationUrl,
            provider = provider
        )
        is LarkDocsResult.Unavailable -> ContextLoadResult.Unavailable(reason.toAndroid())
        is LarkDocsResult.Failure -> error.toAndroid()
    }
}

/**
 * Any contact kind other than GROUP is shown as a CONTACT. The same test sets contentType to
 * "group" or "person" on the item and again on the selection, so the two must be kept in step.
 */
private fun LarkContactsResult.toAndroid(): ContextLoadResult {
    return when (this) {
        is LarkContactsResult.Success -> ContextLoadResult.Success(
            ContextPage(
                items = page.items.map { item ->
                    ContextItem(
                        id = item.id,
                        source = ContextSource.LARK_CONTACTS,
                        kind = if (item.kind == LarkContactKind.GROUP) ContextItemKind.GROUP else ContextItemKind.CONTACT,
                        title = item.displayName,
                        subtitle = item.subtitle,
                        thumbnail = item.avatarUrl,
                        contentType = if (item.kind == LarkContactKind.GROUP) "group" else "person",
                        selection = InputContextSelection(
                            kind = InputContextSelectionKind.LARK_CONTACT,
                            source = ContextSource.LARK_CONTACTS,
                            id = item.id,
                            title = item.displayName,
                            contentType = if (item.kind == LarkContactKind.GROUP) "group" else "person",
                            thumbnail = item.avatarUrl,
                            subtitle = item.subtitle
                        )
                    )
                },
                nextPageToken = page.nextPageToken
            )
        )
        is LarkContactsResult.AuthorizationRequired -> ContextLoadResult.AuthorizationRequired(
            reason = reason.toAndroid(),
            authorizationUrl = authorizationUrl,
            provider = provider
        )
        is LarkContactsResult.Unavailable -> ContextLoadResult.Unavailable(reason.toAndroid())
        is LarkContactsResult.Failure -> error.toAndroid()
    }
}

/**
 * The failure mapping repeats DataFailure.toAndroid's code rule, a parsed code or else httpStatus.
 * It has to be written out here because the target type is ContextThumbnailResult.Failure rather
 * than ContextLoadResult.Failure.
 */
private fun ArtifactThumbnailResult.toAndroid(): ContextThumbnailResult {
    return when (this) {
        is ArtifactThumbnailResult.Success -> ContextThumbnailResult.Success(bytes, contentType)
        is ArtifactThumbnailResult.Unavailable -> ContextThumbnailResult.Unavailable(reason.toAndroid())
        is ArtifactThumbnailResult.Failure -> ContextThumbnailResult.Failure(
            code = error.code?.toIntOrNull() ?: error.httpStatus,
            message = error.message,
            retryable = error.retryable,
            requestId = error.requestId
        )
    }
}

/**
 * Each constructor argument is a factory keyed by runtime, and every public call invokes it with
 * the request's converted runtime. The client used is therefore chosen per call; the class keeps
 * no client or result state of its own.
 */
internal class AndroidInputContextDataClient(
    private val projectFilesClient: (InputContextRuntime) -> ProjectFilesClient,
    private val artifactsClient: (InputContextRuntime) -> ArtifactsClient,
    private val larkDocsClient: (InputContextRuntime) -> LarkDocsClient,
    private val larkContactsClient: (InputContextRuntime) -> LarkContactsClient,
) : InputContextDataClient {
    /**
     * Callers that do not name a runtime are answered as if for WORK.
     */
    override fun availability(source: ContextSource): ContextSourceAvailability =
        availability(source, ContextRuntime.WORK)

    override fun availability(
        source: ContextSource,
        runtime: ContextRuntime,
    ): ContextSourceAvailability {
        // The guard must run first, because the when below throws for these sources.
        if (source in ANDROID_OWNED_CONTEXT_SOURCES) {
            return ContextSourceAvailability.unavailable(ContextUnavailableReason.HIDDEN)
        }
        val kmpRuntime = runtime.toKmp()
        val availability =
            when (source) {
                // Each source asks its own runtime-selected client. The result is then converted,
                // and a non-available answer without a reason would throw there.
                ContextSource.PROJECT_FILES -> projectFilesClient(kmpRuntime).availability()
                ContextSource.LIBRARY -> artifactsClient(kmpRuntime).availability()
                ContextSource.LARK_DOCS -> larkDocsClient(kmpRuntime).availability()
                ContextSource.LARK_CONTACTS -> larkContactsClient(kmpRuntime).availability()
                // Listed only to keep the when exhaustive. The guard above has already returned
                // for both values, so reaching this branch throws IllegalStateException.
                ContextSource.SKILLS,
                ContextSource.PLUGINS,
                -> error("Android-owned source escaped native branch")
            }
        return availability.toAndroid()
    }

    /**
     * For the four shared sources, a blank query means "browse", and any non-blank query means
     * "search" inside each loader.
     */
    override suspend fun loadPage(request: ContextPageRequest): ContextLoadResult {
        if (request.source in ANDROID_OWNED_CONTEXT_SOURCES) {
            return ContextLoadResult.Unavailable(ContextUnavailableReason.HIDDEN)
        }
        return when (request.source) {
            ContextSource.PROJECT_FILES -> loadProjectFiles(request)
            ContextSource.LIBRARY -> loadArtifacts(request)
            ContextSource.LARK_DOCS -> loadLarkDocs(request)
            ContextSource.LARK_CONTACTS -> loadLarkContacts(request)
            // Unreachable for the same reason as in availability. The guard above returns HIDDEN
            // first.
            ContextSource.SKILLS,
            ContextSource.PLUGINS,
            -> error("Android-owned source escaped native branch")
        }
    }

    /**
     * Only library artifacts have a thumbnail fetch. The item id and the thumbnail reference from
     * the request go to the artifacts client.
     */
    override suspend fun loadThumbnail(request: ContextThumbnailRequest): ContextThumbnailResult =
        when (request.source) {
            ContextSource.LIBRARY ->
                artifactsClient(request.runtime.toKmp())
                    .loadArtifactThumbnail(request.itemId, request.thumbnail)
                    .toAndroid()
            // These sources have no thumbnail loader and always answer NOT_READY without calling
            // any client.
            ContextSource.PROJECT_FILES,
            ContextSource.LARK_DOCS,
            ContextSource.LARK_CONTACTS,
            -> ContextThumbnailResult.Unavailable(ContextUnavailableReason.NOT_READY)
            // The Android-owned sources are handled here by the when itself rather than by a
            // guard, and they match the HIDDEN answer given elsewhere.
            ContextSource.SKILLS,
            ContextSource.PLUGINS,
            -> ContextThumbnailResult.Unavailable(ContextUnavailableReason.HIDDEN)
        }

    /**
     * Blank strings are treated exactly like null, so a field of " " cannot select a branch below.
     */
    private suspend fun loadProjectFiles(request: ContextPageRequest): ContextLoadResult {
        val deviceId = request.deviceId?.takeIf(String::isNotBlank)
        val workspaceFolder = request.workspaceFolder?.takeIf(String::isNotBlank)
        val remoteSessionId = request.remoteSessionId?.takeIf(String::isNotBlank)
        val gitRepo = request.gitRepo?.takeIf(String::isNotBlank)
        val gitRef = request.gitRef?.takeIf(String::isNotBlank)
        // A local device needs a workspace or session; without one, a remote session or a git repo/ref is required.
        if (!((deviceId != null && (workspaceFolder != null || remoteSessionId != null)) ||
            (deviceId == null && (remoteSessionId != null || (gitRepo != null && gitRef != null))))
        ) {
            // An under-specified request yields an empty successful page rather than an error. For
            // example, deviceId "d1" with no workspace and no session returns empty, and so does
            // no device with gitRepo "r" and a blank gitRef.
            return ContextLoadResult.Success(ContextPage(emptyList()))
        }
        // The three branches are tried in priority order: local device first, then remote session,
        // then git repository. A request that carries both a device and a session therefore always
        // takes the local path.
        val client = projectFilesClient(request.runtime.toKmp())
        return if (deviceId != null) {
            // conversationId is filled only when there is no workspace folder, so a workspace root
            // takes precedence over the session id for local lookups.
            val context =
                LocalProjectContext(
                    cliId = deviceId,
                    conversationId = remoteSessionId.takeIf { workspaceFolder == null },
                    workspaceRoot = workspaceFolder,
                )
            // Browsing pages with the request's pageToken and forceRefresh. The root is requested
            // with an empty parentId, unlike the "." used by the session and repository trees.
            if (request.query.isBlank()) {
                client.getLocalDirectoryChildren(
                    context.cliId,
                    context.conversationId,
                    context.workspaceRoot,
                    request.parentId.orEmpty(),
                    request.pageToken,
                    PROJECT_FILES_PAGE_SIZE,
                    request.forceRefresh,
                ).toAndroid()
            } else {
                // Local search passes the whole context plus the optional parentId, but no page
                // token or refresh flag, so search results are not paged through here.
                client.searchLocalFiles(context, request.query, request.parentId, PROJECT_FILES_PAGE_SIZE).toAndroid()
            }
        } else if (remoteSessionId != null) {
            // Session browsing takes no page token or size, and a null parentId is sent as ".".
            if (request.query.isBlank()) {
                client.getSessionFileTree(
                    remoteSessionId,
                    request.parentId ?: ".",
                    request.forceRefresh,
                ).toAndroid()
            } else {
                // Session search is scoped by the optional parentId and sends neither a page token
                // nor a page size.
                client.searchSessionFiles(
                    remoteSessionId,
                    request.query,
                    request.parentId,
                ).toAndroid()
            }
        } else if (gitRepo != null && gitRef != null) {
            // Repository browsing refreshes through refreshCacheInBackground rather than
            // forceRefresh. The root is again ".".
            if (request.query.isBlank()) {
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

    /**
     * Artifacts exist only per remote session. A missing or blank session id returns an empty
     * successful page without calling the client.
     */
    private suspend fun loadArtifacts(request: ContextPageRequest): ContextLoadResult {
        val sessionId = request.remoteSessionId?.takeIf(String::isNotBlank)
            ?: return ContextLoadResult.Success(ContextPage(emptyList()))
        val client = artifactsClient(request.runtime.toKmp())
        // Listing and search both page with ARTIFACTS_PAGE_SIZE and the request's pageToken, so
        // callers page through either mode the same way.
        return if (request.query.isBlank()) {
            client.getSessionArtifacts(sessionId, ARTIFACTS_PAGE_SIZE, request.pageToken).toAndroid()
        } else {
            client.searchSessionArtifacts(sessionId, request.query, ARTIFACTS_PAGE_SIZE, request.pageToken).toAndroid()
        }
    }

    /**
     * Only the page token is passed by name, so the docs client's other parameters keep their own
     * defaults. Neither call passes a page size.
     */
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

    /**
     * Recent contacts and contact search both receive only the query, where used, and the page
     * token. A blank query selects the recent list.
     */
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
