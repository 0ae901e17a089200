package com.bytedance.trae.kmp.inputcontext.data

class ProjectFilesGateway(private val transport: ProjectFilesTransport) :
  InputContextGateway {
  override suspend fun loadPage(request: ResolvedContextPageRequest): InputContextGatewayResult {
    // Without a project files request kind the transport is never called, and the result is
    // INVALID_REQUEST.
    val kind =
      request.projectFilesRequestKind
        ?: return InputContextGatewayResult.Unavailable(DataUnavailableReason.INVALID_REQUEST)
    // A blank or whitespace-only query is sent as null rather than as a search term. The page
    // token is forwarded only for LOCAL_CHILDREN, so every other kind always starts from its first
    // page.
    return transport.execute(
      ProjectFilesTransportRequest(
        requestKind = kind,
        deviceId = request.deviceId,
        conversationId = request.conversationId,
        workspaceFolder = request.workspaceFolder,
        sessionId = request.sessionId,
        repo = request.gitRepo,
        ref = request.gitRef,
        query = request.query.ifBlank { null },
        parentId = request.parentId,
        pageToken = if (kind == ProjectFilesRequestKind.LOCAL_CHILDREN) request.pageToken else null,
        forceRefresh = request.forceRefresh,
        refreshCacheInBackground = request.refreshCacheInBackground,
        limit = request.limit,
      )
    ).toGatewayResult()
  }
  /**
   * Always returns NOT_READY and never consults the transport.
   */
  override suspend fun loadThumbnail(
    request: ResolvedContextThumbnailRequest
  ): InputContextGatewayThumbnailResult.Unavailable = InputContextGatewayThumbnailResult.Unavailable(DataUnavailableReason.NOT_READY)
  override suspend fun invalidateCache() {
    transport.invalidateCache()
  }
  /**
   * Failure details, including retryable and requestId, pass through unchanged.
   */
  private fun ProjectFilesTransportResult.toGatewayResult(): InputContextGatewayResult =
    when (this) {
      is ProjectFilesTransportResult.Success ->
        InputContextGatewayResult.Success(
          ContextPage(items = response.items.map { it.toDomain() }, nextCursor = response.nextCursor)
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
