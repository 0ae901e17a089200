package com.bytedance.trae.conversation.inputcontext

import com.bytedance.trae.kmp.inputcontext.data.ArtifactThumbnailResult
import com.bytedance.trae.kmp.inputcontext.data.ArtifactsResult
import com.bytedance.trae.kmp.inputcontext.data.DataAuthorizationReason
import com.bytedance.trae.kmp.inputcontext.data.DataAvailability
import com.bytedance.trae.kmp.inputcontext.data.DataAvailabilityStatus
import com.bytedance.trae.kmp.inputcontext.data.DataFailure
import com.bytedance.trae.kmp.inputcontext.data.DataUnavailableReason
import com.bytedance.trae.kmp.inputcontext.data.InputContextRuntime
import com.bytedance.trae.kmp.inputcontext.data.LarkContactKind
import com.bytedance.trae.kmp.inputcontext.data.LarkContactsResult
import com.bytedance.trae.kmp.inputcontext.data.LarkDocsResult
import com.bytedance.trae.kmp.inputcontext.data.ProjectFileKind
import com.bytedance.trae.kmp.inputcontext.data.ProjectFilesResult

private const val ARTIFACTS_PAGE_SIZE = 20
private const val PROJECT_FILES_PAGE_SIZE = 20

/**
 * None of the result mappings in this file produce items for these two sources, so their items
 * come from somewhere other than the KMP data layer.
 */
val ANDROID_OWNED_CONTEXT_SOURCES: Set<ContextSource> = setOf(ContextSource.SKILLS, ContextSource.PLUGINS)

/**
 * The when is exhaustive, so a new ContextRuntime constant will not compile until it is given a
 * KMP counterpart here.
 */
internal fun ContextRuntime.toKmp(): InputContextRuntime {
    return when (this) {
        ContextRuntime.WORK -> InputContextRuntime.WORK
        ContextRuntime.CODE -> InputContextRuntime.CODE
        ContextRuntime.TOB -> InputContextRuntime.TOB
    }
}

/**
 * Any status other than AVAILABLE counts as unavailable and then requires a reason. A null reason
 * throws IllegalArgumentException instead of producing a result.
 */
private fun DataAvailability.toAndroid(): ContextSourceAvailability {
    return if (status == DataAvailabilityStatus.AVAILABLE) {
        ContextSourceAvailability.available()
    } else {
        ContextSourceAvailability.unavailable(requireNotNull(reason).toAndroid())
    }
}

private fun DataUnavailableReason.toAndroid(): ContextUnavailableReason {
    return when (this) {
        DataUnavailableReason.NOT_INSTALLED -> ContextUnavailableReason.NOT_INSTALLED
        DataUnavailableReason.HIDDEN -> ContextUnavailableReason.HIDDEN
        DataUnavailableReason.RUNTIME_UNSUPPORTED -> ContextUnavailableReason.RUNTIME_UNSUPPORTED
        DataUnavailableReason.DEVICE_UNAVAILABLE -> ContextUnavailableReason.DEVICE_UNAVAILABLE
        // NOT_READY and INVALID_REQUEST both become NOT_READY, so Android callers cannot tell an
        // invalid request from one that is not ready yet.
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
 * The error code arrives as a string. A numeric code is used as is, for example "4031" becomes
 * 4031. A non-numeric code such as "E_AUTH", or a null code, falls back to httpStatus, for example
 * 401.
 */
private fun DataFailure.toAndroid(): ContextLoadResult.Failure {
    return ContextLoadResult.Failure(
        code = code?.toIntOrNull() ?: httpStatus,
        message = message,
        recoverable = retryable,
        requestId = requestId
    )
}

/**
 * Artifacts are always listed under LIBRARY, and the page token becomes the cursor unchanged. The
 * thumbnail URI serves as the load key on both the item and its selection.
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
                        relativePath = item.relativePath,
                        thumbnailLoadKey = item.thumbnailUri,
                        previewType = item.artifactType,
                        selection = InputContextSelection(
                            kind = InputContextSelectionKind.ARTIFACT,
                            source = ContextSource.LIBRARY,
                            id = item.artifactId,
                            primaryLabel = item.displayName,
                            secondaryLabel = item.relativePath,
                            previewType = item.artifactType,
                            mimeType = item.mimeType,
                            thumbnailLoadKey = item.thumbnailUri,
                            artifactSessionName = item.sessionName
                        )
                    )
                },
                nextCursor = page.nextPageToken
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

private fun ProjectFilesResult.toAndroid(): ContextLoadResult {
    return when (this) {
        is ProjectFilesResult.Success -> ContextLoadResult.Success(
            ContextPage(
                items = page.items.map { item ->
                    val itemKind = when (item.kind) {
                        // Directories become FOLDER. The other kinds keep their names.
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
                    // insertable is true exactly when a selection is built, so symlinks and
                    // submodules get insertable = false and a null selection.
                    ContextItem(
                        id = item.id,
                        source = ContextSource.PROJECT_FILES,
                        kind = itemKind,
                        title = item.name,
                        subtitle = item.relativePath,
                        relativePath = item.path,
                        hasChildren = item.hasChildren,
                        insertable = selectionKind != null,
                        selection = selectionKind?.let {
                            InputContextSelection(
                                kind = it,
                                source = ContextSource.PROJECT_FILES,
                                id = item.id,
                                primaryLabel = item.name,
                                secondaryLabel = item.path,
                                relativePath = item.relativePath
                            )
                        }
                    )
                },
                nextCursor = page.nextCursor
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
 * AuthorizationRequired. The item's source field is carried as moduleToken.
 */
private fun LarkDocsResult.toAndroid(): ContextLoadResult {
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
                        previewType = item.documentType,
                        moduleToken = item.source,
                        updatedAtMillis = item.latestModifyTimeMillis,
                        selection = InputContextSelection(
                            kind = InputContextSelectionKind.LARK_DOC,
                            source = ContextSource.LARK_DOCS,
                            id = item.documentId,
                            primaryLabel = item.title,
                            previewType = item.documentType,
                            url = item.url,
                            moduleToken = item.source
                        )
                    )
                },
                nextCursor = page.nextPageToken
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
 * Every kind other than GROUP is shown as a CONTACT with preview type "person". The preview type
 * string is computed separately for the item and the selection, so the two must be kept in step.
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
                        thumbnailLoadKey = item.avatarUrl,
                        previewType = if (item.kind == LarkContactKind.GROUP) "group" else "person",
                        selection = InputContextSelection(
                            kind = InputContextSelectionKind.LARK_CONTACT,
                            source = ContextSource.LARK_CONTACTS,
                            id = item.id,
                            primaryLabel = item.displayName,
                            previewType = if (item.kind == LarkContactKind.GROUP) "group" else "person",
                            thumbnailLoadKey = item.avatarUrl,
                            artifactSessionName = item.subtitle
                        )
                    )
                },
                nextCursor = page.nextPageToken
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
 * Thumbnail failures use the same code fallback as DataFailure.toAndroid(), but they build a
 * ContextThumbnailResult.Failure, so the two conversions must be changed together.
 */
private fun ArtifactThumbnailResult.toAndroid(): ContextThumbnailResult {
    return when (this) {
        is ArtifactThumbnailResult.Success -> ContextThumbnailResult.Success(bytes, contentType)
        is ArtifactThumbnailResult.Unavailable -> ContextThumbnailResult.Unavailable(reason.toAndroid())
        is ArtifactThumbnailResult.Failure -> ContextThumbnailResult.Failure(
            code = error.code?.toIntOrNull() ?: error.httpStatus,
            message = error.message,
            recoverable = error.retryable,
            requestId = error.requestId
        )
    }
}
