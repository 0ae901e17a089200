/*
 * Defines the generic input-context data client and the helpers around it. Project Files requests
 * are checked by isValid before loading. A generic ContextLoadResult is then mapped to a Project
 * Files, Lark Docs, Lark Contacts or Artifacts result, and a thumbnail result to an artifact
 * thumbnail result. The mappers keep the four outcomes of success, authorization required,
 * unavailable and failure, and some of them throw when a success item lacks a field the target
 * type needs.
 */
package com.bytedance.trae.kmp.inputcontext.data

interface InputContextDataClient {
  fun availability(
    source: ContextSource,
    runtime: InputContextRuntime
  ): DataAvailability

  suspend fun loadPage(request: ContextPageRequest): ContextLoadResult

  suspend fun loadThumbnail(request: ContextThumbnailRequest): ContextThumbnailResult
}

/**
 * Trims the path and turns an empty result into ".", so "" and "  " both become "." and " src "
 * becomes "src".
 */
internal fun String.normalizedTreePath(): String = trim().ifEmpty { "." }

/**
 * Returns whether a request of this kind carries the fields it needs. Kinds ignore the parameters
 * they don't read, and every search and local kind requires limit in 1..100, while the tree kinds
 * ignore limit.
 */
internal fun ProjectFilesRequestKind.isValid(
  sessionId: String?,
  gitRepo: String?,
  gitRef: String?,
  deviceId: String?,
  conversationId: String?,
  workspaceFolder: String?,
  query: String,
  limit: Int,
): Boolean = when (this) {
  ProjectFilesRequestKind.SESSION_TREE -> !sessionId.isNullOrBlank()
  ProjectFilesRequestKind.SESSION_SEARCH -> !sessionId.isNullOrBlank() && query.isNotBlank() && limit in 1..100
  ProjectFilesRequestKind.REPOSITORY_TREE -> !gitRepo.isNullOrBlank() && !gitRef.isNullOrBlank()
  ProjectFilesRequestKind.REPOSITORY_SEARCH -> !gitRepo.isNullOrBlank() && !gitRef.isNullOrBlank() && query.isNotBlank() && limit in 1..100
  // Exactly one of conversationId / workspaceFolder must be given.
  ProjectFilesRequestKind.LOCAL_CHILDREN ->
    !deviceId.isNullOrBlank() && conversationId.isNullOrBlank() != workspaceFolder.isNullOrBlank() && limit in 1..100
  // For example, a set deviceId with conversationId "c1" and a null workspaceFolder gives true !=
  // false, so the request is valid; setting both or neither fails.
  ProjectFilesRequestKind.LOCAL_SEARCH ->
    !deviceId.isNullOrBlank() && conversationId.isNullOrBlank() != workspaceFolder.isNullOrBlank() && query.isNotBlank() && limit in 1..100
}

/**
 * The check throws IllegalStateException on any result that isn't a Failure, so callers only use
 * this inside a Failure branch.
 */
private fun ContextLoadResult.failure(): DataFailure {
  check(this is ContextLoadResult.Failure) { "not a failure" }
  val failure = this
  return DataFailure(failure.code, failure.httpStatus, failure.message, failure.retryable, failure.requestId)
}

/**
 * The next page token is carried over as nextCursor, and each item goes through toProjectFileItem,
 * so one bad item throws for the whole page.
 */
internal fun ContextLoadResult.toProjectFilesResult(): ProjectFilesResult = when (this) {
  is ContextLoadResult.Success ->
    ProjectFilesResult.Success(ProjectFilesPage(page.items.map { it.toProjectFileItem() }, nextCursor = page.nextPageToken))
  is ContextLoadResult.AuthorizationRequired ->
    ProjectFilesResult.AuthorizationRequired(reason, authorizationUrl)
  is ContextLoadResult.Unavailable -> ProjectFilesResult.Unavailable(reason)
  is ContextLoadResult.Failure -> ProjectFilesResult.Failure(failure())
}

/**
 * Item kinds outside the four Project Files kinds throw, and a null path throws from
 * requireNotNull. A null subtitle falls back to the path.
 */
private fun ContextItem.toProjectFileItem(): ProjectFileItem {
  val projectKind = when (kind) {
    ContextItemKind.FILE -> ProjectFileKind.FILE
    ContextItemKind.FOLDER -> ProjectFileKind.DIRECTORY
    ContextItemKind.SYMLINK -> ProjectFileKind.SYMLINK
    ContextItemKind.SUBMODULE -> ProjectFileKind.SUBMODULE
    else -> error("non Project Files item returned from Project Files client")
  }
  val pathValue = requireNotNull(path)
  return ProjectFileItem(id, projectKind, title, pathValue, subtitle ?: pathValue, hasChildren)
}

/**
 * requireNotNull throws IllegalArgumentException if a success item lacks updatedAtMillis or
 * origin, while a missing content type or URL becomes an empty string.
 */
internal fun ContextLoadResult.toLarkDocsResult(): LarkDocsResult = when (this) {
  is ContextLoadResult.Success ->
    LarkDocsResult.Success(
      LarkDocsPage(
        page.items.map { item ->
          LarkDocumentItem(
            documentId = item.id,
            documentType = item.contentType.orEmpty(),
            title = item.title,
            url = item.url.orEmpty(),
            latestModifyTimeMillis = requireNotNull(item.updatedAtMillis),
            source = requireNotNull(item.origin),
            location = item.location?.let { LarkDocumentLocation(it.id, it.name, it.kind) },
          )
        },
        page.nextPageToken,
      ),
    )
  is ContextLoadResult.AuthorizationRequired -> {
    val provider = provider
    // A Lark authorization prompt needs a provider, so a null or blank provider becomes a
    // non-retryable AUTH_PROVIDER_NOT_READY failure instead.
    if (provider.isNullOrBlank()) {
      LarkDocsResult.Failure(
        DataFailure("AUTH_PROVIDER_NOT_READY", message = "Lark Docs authorization provider is unavailable", retryable = false),
      )
    } else {
      LarkDocsResult.AuthorizationRequired(reason, provider, authorizationUrl)
    }
  }
  is ContextLoadResult.Unavailable -> LarkDocsResult.Unavailable(reason)
  is ContextLoadResult.Failure -> LarkDocsResult.Failure(failure())
}

/**
 * Any item kind other than GROUP becomes PERSON, and authorization is handled the same way as in
 * the Lark Docs mapper.
 */
internal fun ContextLoadResult.toLarkContactsResult(): LarkContactsResult = when (this) {
  is ContextLoadResult.Success ->
    LarkContactsResult.Success(
      LarkContactsPage(
        page.items.map { item ->
          LarkContactItem(
            id = item.id,
            kind = if (item.kind == ContextItemKind.GROUP) LarkContactKind.GROUP else LarkContactKind.PERSON,
            displayName = item.title,
            avatarUrl = item.thumbnail,
            subtitle = item.subtitle,
          )
        },
        page.nextPageToken,
      ),
    )
  is ContextLoadResult.AuthorizationRequired -> {
    val provider = provider
    if (provider.isNullOrBlank()) {
      LarkContactsResult.Failure(
        DataFailure("AUTH_PROVIDER_NOT_READY", message = "Lark Contacts authorization provider is unavailable", retryable = false),
      )
    } else {
      LarkContactsResult.AuthorizationRequired(reason, provider, authorizationUrl)
    }
  }
  is ContextLoadResult.Unavailable -> LarkContactsResult.Unavailable(reason)
  is ContextLoadResult.Failure -> LarkContactsResult.Failure(failure())
}

/**
 * Every optional field stays nullable except the artifact type, which becomes an empty string.
 * Unlike the Lark mappers, authorization required passes through without checking a provider.
 */
internal fun ContextLoadResult.toArtifactsResult(): ArtifactsResult = when (this) {
  is ContextLoadResult.Success ->
    ArtifactsResult.Success(
      ArtifactsPage(
        items = page.items.map { item ->
          ArtifactItem(
            artifactId = item.id,
            artifactType = item.contentType.orEmpty(),
            displayName = item.title,
            mimeType = item.mimeType,
            modifiedAtMillis = item.updatedAtMillis,
            pinnedAtMillis = item.pinnedAtMillis,
            thumbnailUri = item.thumbnail,
            relativePath = item.path,
            sessionName = item.subtitle,
          )
        },
        nextPageToken = page.nextPageToken,
      ),
    )
  is ContextLoadResult.AuthorizationRequired -> ArtifactsResult.AuthorizationRequired(reason = reason, authorizationUrl = authorizationUrl)
  is ContextLoadResult.Unavailable -> ArtifactsResult.Unavailable(reason)
  is ContextLoadResult.Failure -> ArtifactsResult.Failure(failure())
}

/**
 * The DataFailure is built field by field here because failure() only accepts a ContextLoadResult.
 */
internal fun ContextThumbnailResult.toArtifactThumbnailResult(): ArtifactThumbnailResult = when (this) {
  is ContextThumbnailResult.Success -> ArtifactThumbnailResult.Success(bytes, contentType)
  is ContextThumbnailResult.Unavailable -> ArtifactThumbnailResult.Unavailable(reason)
  is ContextThumbnailResult.Failure -> ArtifactThumbnailResult.Failure(DataFailure(code, httpStatus, message, retryable, requestId))
}
