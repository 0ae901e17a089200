/*
 * Turns resolved page requests into transport requests and maps each transport outcome back into
 * gateway results and domain context items. Raw HTTP results from local listing, search and
 * session tree calls become success pages or failures. A failure carries its status, message,
 * retry flag and a request id read from the response headers. Direct tree payloads are indexed by
 * normalized parent path, with each parent's entries sorted so that non-files come first. Smaller
 * helpers join and normalize slash-separated paths, build endpoint URLs and screen explorer URLs.
 */
package com.bytedance.trae.kmp.inputcontext.data

import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHttpResult

/**
 * Adapts the InputContextGateway calls onto a ProjectFilesTransport and keeps no state beyond that
 * transport.
 */
class ProjectFilesGateway(private val transport: ProjectFilesTransport) :
  InputContextGateway {
  override suspend fun loadPage(request: ResolvedContextPageRequest): InputContextGatewayResult {
    // A request without a project-files kind cannot be routed, so it ends as INVALID_REQUEST
    // without reaching the transport.
    val kind =
      request.projectFilesRequestKind
        ?: return InputContextGatewayResult.Unavailable(DataUnavailableReason.INVALID_REQUEST)
    // Only LOCAL_CHILDREN passes the page token on as a cursor, and every other kind starts with
    // no cursor. A blank query is sent as a null keyword.
    return transport.execute(
      ProjectFilesTransportRequest(
        operation = kind,
        cliId = request.deviceId,
        conversationId = request.conversationId,
        workspaceRoot = request.workspaceFolder,
        sessionId = request.sessionId,
        gitRepo = request.gitRepo,
        gitRef = request.gitRef,
        keyword = request.query.ifBlank { null },
        relativePath = request.parentId,
        cursor = if (kind == ProjectFilesRequestKind.LOCAL_CHILDREN) request.pageToken else null,
        forceRefresh = request.forceRefresh,
        refreshCacheInBackground = request.refreshCacheInBackground,
        limit = request.limit,
      )
    ).toGatewayResult()
  }
  /**
   * Project files have no thumbnails here, so every call answers NOT_READY.
   */
  override suspend fun loadThumbnail(
    request: ResolvedContextThumbnailRequest
  ): InputContextGatewayThumbnailResult.Unavailable = InputContextGatewayThumbnailResult.Unavailable(DataUnavailableReason.NOT_READY)
  /**
   * Delegates to the transport, so anything it has cached is dropped there.
   */
  override suspend fun invalidateCache() {
    transport.invalidateCache()
  }
  private fun ProjectFilesTransportResult.toGatewayResult(): InputContextGatewayResult =
    when (this) {
      is ProjectFilesTransportResult.Success ->
        InputContextGatewayResult.Success(
          ContextPage(items = response.items.map { it.toDomain() }, nextPageToken = response.nextCursor)
        )
      is ProjectFilesTransportResult.Unavailable -> InputContextGatewayResult.Unavailable(reason)
      is ProjectFilesTransportResult.Failure ->
        InputContextGatewayResult.Failure(
          code = code,
          httpStatus = httpStatus,
          message = message,
          retryable = retryable,
          requestId = requestId,
        )
    }
}

/**
 * Business codes that count as success in local listing responses.
 */
private val LOCAL_PROJECT_FILES_SUCCESS_CODES = setOf(200L)

/**
 * Sort key: files get 1 and every other type gets 0, so non-files sort first.
 */
private fun ProjectFileAssetDto.directTreeSortGroup(): Int =
  if (assetType == ProjectAssetType.FILE) 1 else 0

// Non-file entries come before files; names compare case-insensitively, then case-sensitively.
private val directTreeEntryComparator = Comparator<ProjectFileAssetDto> { left, right ->
  val group = left.directTreeSortGroup().compareTo(right.directTreeSortGroup())
  // Example: "Readme" and "readme" tie when case is ignored, so the case-sensitive compare puts
  // "Readme" first. The comparator returns 0 only for identical names in the same group.
  if (group != 0) group else left.name.compareTo(right.name, ignoreCase = true)
    .takeIf { it != 0 } ?: left.name.compareTo(right.name)
}

/**
 * Sums all four path lists, including blank paths that toIndex later drops.
 */
internal val DirectFileTreeDataDto.totalEntryCount: Int
  get() = directories.size + files.size + symlinks.size + submodules.size

/**
 * Groups every non-blank path under its parent path, with top-level entries under "". For example,
 * "src/app/Main.kt" lands under "src/app" and "/docs/" lands under "". Each group is then sorted
 * with directTreeEntryComparator, and a path that appears in two lists is kept twice.
 */
internal fun DirectFileTreeDataDto.toIndex(): DirectTreeIndex {
  val values = mutableMapOf<String, MutableList<ProjectFileAssetDto>>()
  fun add(paths: List<String>, type: ProjectAssetType) {
    paths.forEach { path ->
      val asset = path.toAsset(type) ?: return@forEach
      values.getOrPut(asset.relativePath.normalizedParent()) { mutableListOf() } += asset
    }
  }
  // The lists are added in this order, but the final sort sets the order within each parent.
  add(directories, ProjectAssetType.DIRECTORY)
  add(files, ProjectAssetType.FILE)
  add(symlinks, ProjectAssetType.SYMLINK)
  add(submodules, ProjectAssetType.SUBMODULE)
  return DirectTreeIndex(values.mapValues { (_, entries) ->
    entries.sortedWith(directTreeEntryComparator)
  })
}

private fun String.toAsset(type: ProjectAssetType): ProjectFileAssetDto? {
  // Slashes are trimmed from both ends and a blank result yields null. Both path and relativePath
  // get the trimmed value, and only directories and submodules are marked as having children.
  val path = trim('/').takeIf(String::isNotBlank) ?: return null
  return ProjectFileAssetDto(
    assetType = type,
    name = path.substringAfterLast('/'),
    path = path,
    relativePath = path,
    hasChildren = type == ProjectAssetType.DIRECTORY || type == ProjectAssetType.SUBMODULE,
  )
}

/**
 * DIRECTORY and FOLDER both map to FOLDER. relativePath serves as both the id and the subtitle.
 */
internal fun ProjectFileAssetDto.toDomain(): ContextItem {
  val kind = when (assetType) {
    ProjectAssetType.FILE -> ContextItemKind.FILE
    ProjectAssetType.DIRECTORY,
    ProjectAssetType.FOLDER -> ContextItemKind.FOLDER
    ProjectAssetType.SYMLINK -> ContextItemKind.SYMLINK
    ProjectAssetType.SUBMODULE -> ContextItemKind.SUBMODULE
  }
  return ContextItem(
    id = relativePath,
    source = ContextSource.PROJECT_FILES,
    kind = kind,
    title = name,
    subtitle = relativePath,
    path = path,
    hasChildren = hasChildren,
    selection = when (kind) {
      // Only files and folders get a selection; symlinks and submodules are listed with a null
      // selection.
      ContextItemKind.FILE,
      ContextItemKind.FOLDER -> InputContextSelection(
        kind = if (kind == ContextItemKind.FILE) InputContextSelectionKind.FILE else InputContextSelectionKind.FOLDER,
        source = ContextSource.PROJECT_FILES,
        id = relativePath,
        title = name,
        path = path,
        relatePath = relativePath,
      )
      else -> null
    },
  )
}

/**
 * A transport error or a missing body becomes an HTTP failure. Otherwise the business code
 * decides, and only 200 is accepted. A success without data gives an empty response. A business
 * failure is retryable only when the HTTP status is 500 or above.
 */
internal fun KmpHttpResult<KmpBusinessResponse<LocalProjectFilesDataDto>>.toLocalResult(
  includeNextCursor: Boolean,
): ProjectFilesTransportResult {
  if (error != null) return toHttpFailure("Project Files local request failed")
  val envelope = data ?: return toHttpFailure("Project Files local response is empty")
  return if (envelope.isSuccess(LOCAL_PROJECT_FILES_SUCCESS_CODES)) {
    ProjectFilesTransportResult.Success(
      envelope.data?.normalized(includeNextCursor) ?: ProjectFilesResponseDto(),
    )
  } else {
    ProjectFilesTransportResult.Failure(
      code = envelope.code.toString(),
      httpStatus = statusCode,
      message = envelope.businessMessage.ifBlank { "Project Files local request failed" },
      retryable = statusCode >= 500,
      requestId = requestId(),
    )
  }
}

/**
 * Unlike the local path, a status outside 200..299 fails before the body is read. Success is
 * decided by the envelope flag rather than a code.
 */
internal fun KmpHttpResult<AtFileEnvelopeDto>.toAtFileResult(): ProjectFilesTransportResult {
  if (error != null) return toHttpFailure("Project Files search failed")
  val statusCodeValue = statusCode
  if (statusCodeValue !in 200..299) return toHttpFailure("Project Files search failed")
  val envelope = data ?: return toHttpFailure("Project Files search response is empty")
  if (!envelope.success) {
    return ProjectFilesTransportResult.Failure(
      code = envelope.error?.code,
      httpStatus = statusCode,
      message = envelope.error?.message.orEmpty().ifBlank { "Project Files search failed" },
      retryable = statusCodeValue >= 500,
      requestId = requestId(),
    )
  }
  // Types match case-insensitively and unknown types default to FILE. For path "/src/lib/", name
  // becomes "lib" and relativePath becomes "src/lib", while path keeps the raw value.
  val files = envelope.data?.files.orEmpty().map { item ->
    val normalizedPath = item.path.trimEnd('/')
    val type = when (item.fileType.lowercase()) {
      "folder", "directory" -> ProjectAssetType.DIRECTORY
      "symlink" -> ProjectAssetType.SYMLINK
      "submodule" -> ProjectAssetType.SUBMODULE
      else -> ProjectAssetType.FILE
    }
    ProjectFileAssetDto(
      assetType = type, name = normalizedPath.substringAfterLast('/'),
      path = item.path, relativePath = normalizedPath.trimStart('/'),
      hasChildren = type == ProjectAssetType.DIRECTORY || type == ProjectAssetType.SUBMODULE,
    )
  }
  return ProjectFilesTransportResult.Success(ProjectFilesResponseDto(items = files))
}

/**
 * Success needs a 2xx status and no business error. An otherwise successful envelope without tree
 * data is reported as a retryable failure.
 */
internal fun KmpHttpResult<SessionFileTreeEnvelopeDto>.toSessionTreeResult(): ProjectFilesTransportResult {
  if (error != null) return toHttpFailure("Project Files session tree failed")
  val envelope = data ?: return toHttpFailure("Project Files session tree response is empty")
  val businessError = envelope.businessError()
  if (statusCode in 200..299 && businessError == null) {
    val tree = envelope.data ?: return ProjectFilesTransportResult.Failure(
      code = envelope.code?.toString(), httpStatus = statusCode,
      message = envelope.message.orEmpty().ifBlank { "Project Files session tree response is empty" },
      retryable = true, requestId = requestId(),
    )
    return ProjectFilesTransportResult.Success(
      ProjectFilesResponseDto(
        items = tree.entries.mapNotNull { entry ->
          val relativePath = entry.path?.trimEnd('/')?.takeIf(String::isNotBlank)
            ?: joinProjectPath(tree.path, entry.name)
            ?: return@mapNotNull null
          val type = when (entry.type.lowercase()) {
            "folder", "directory" -> ProjectAssetType.DIRECTORY
            "symlink" -> ProjectAssetType.SYMLINK
            "submodule" -> ProjectAssetType.SUBMODULE
            else -> ProjectAssetType.FILE
          }
          ProjectFileAssetDto(
            assetType = type,
            name = entry.name ?: relativePath.substringAfterLast('/'),
            path = relativePath, relativePath = relativePath.trimStart('/'),
            hasChildren = type == ProjectAssetType.DIRECTORY || type == ProjectAssetType.SUBMODULE,
          )
        },
      )
    )
  }
  // Code and message prefer the business error, then the envelope's own fields, then the fixed
  // text.
  return ProjectFilesTransportResult.Failure(
    code = businessError?.code?.toString() ?: envelope.code?.toString(),
    httpStatus = statusCode,
    message = businessError?.message.orEmpty().ifBlank { envelope.message.orEmpty() }.ifBlank {
      "Project Files session tree failed"
    },
    retryable = statusCode >= 500, requestId = requestId(),
  )
}

/**
 * A false success flag counts as an error even without an error object; otherwise any non-zero
 * code does. A null flag together with a zero or null code means no error.
 */
internal fun SessionFileTreeEnvelopeDto.businessError(): FileTreeErrorDto? =
  when {
    success == false -> error ?: FileTreeErrorDto(code = code, message = message)
    code != null && code != 0 -> FileTreeErrorDto(code = code, message = message)
    else -> null
  }

/**
 * Applies the same rules as the session envelope version.
 */
internal fun DirectFileTreeEnvelopeDto.businessError(): FileTreeErrorDto? =
  when {
    success == false -> error ?: FileTreeErrorDto(code = code, message = message)
    code != null && code != 0 -> FileTreeErrorDto(code = code, message = message)
    else -> null
  }

/**
 * Returns null for a blank name. A blank or "." parent leaves the bare name.
 */
private fun joinProjectPath(parent: String?, name: String?): String? {
  val safeName = name?.trim('/')?.takeIf(String::isNotBlank) ?: return null
  val safeParent = parent?.trim()?.trim('/')?.takeIf { it.isNotBlank() && it != "." }
  return if (safeParent == null) safeName else "$safeParent/$safeName"
}

/**
 * Gives the parent path after trimming slashes, or "" at top level: "a/b/c" gives "a/b" and "c"
 * gives "".
 */
private fun String.normalizedParent(): String =
  trim('/').substringBeforeLast('/', missingDelimiterValue = "")

/**
 * The message prefers the error's text, then the status message, then the default. A status of 0
 * or below is reported as null. Statuses outside 0..499, meaning 500 and up or negative, are
 * marked retryable.
 */
internal fun <T> KmpHttpResult<T>.toHttpFailure(defaultMessage: String): ProjectFilesTransportResult.Failure =
  ProjectFilesTransportResult.Failure(
    code = null,
    httpStatus = statusCode.takeIf { it > 0 },
    message = error?.message?.takeIf(String::isNotBlank) ?: statusMessage.takeIf(String::isNotBlank) ?: defaultMessage,
    retryable = statusCode !in 0..499,
    requestId = requestId(),
  )

/**
 * Prefers x-request-id over x-tt-logid; both names match regardless of case.
 */
internal fun <T> KmpHttpResult<T>.requestId(): String? =
  headers.header("x-request-id") ?: headers.header("x-tt-logid")

/**
 * Returns the first entry whose key matches regardless of case, or null.
 */
internal fun Map<String, String>.header(name: String): String? =
  entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value

internal fun String.endpoint(path: String): String =
  "${trimEnd('/')}/${path.trimStart('/')}"

internal fun String.withSessionId(sessionId: String): String {
  val safeBase = trimEnd('/')
  return if (safeBase.substringAfterLast('/') == sessionId) safeBase else safeBase.endpoint(sessionId)
}

internal fun isSafeExplorerUrl(value: String): Boolean {
  // Accepts only https URLs with no query and no fragment.
  if (!value.startsWith("https://", ignoreCase = true) || value.contains('#') || value.contains('?')) return false
  val authority = value.substring("https://".length).substringBefore('/')
  // The authority, meaning the text up to the first slash, must be non-blank, contain no '@', and
  // be neither "." nor "..".
  return authority.isNotBlank() && '@' !in authority && authority != "." && authority != ".."
}

/**
 * Trims whitespace and slashes; null, "." and "/" all become "".
 */
internal fun String?.normalizedParentRequest(): String = this?.trim()?.trim('/')
  ?.takeIf { it != "." }.orEmpty()
