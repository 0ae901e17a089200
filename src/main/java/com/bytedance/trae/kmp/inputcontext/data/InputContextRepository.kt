/*
 * Defines the public repository contract and the glue between public and gateway types. resolve
 * turns a caller's request into the resolved form InputContextGateway accepts, filling identity
 * fields from the runtime environment and attaching its HTTP client. toPublicResult translates a
 * gateway result back into the public result types, case by case. Unlike the gateway, this
 * interface gives invalidateCache no default, so every repository must implement it.
 */
package com.bytedance.trae.kmp.inputcontext.data

interface InputContextRepository {
    suspend fun loadPage(request: ContextPageRequest): ContextLoadResult
    suspend fun loadThumbnail(request: ContextThumbnailRequest): ContextThumbnailResult
    /**
     * Must be implemented explicitly; there is no no-op fallback as there is on the gateway.
     */
    suspend fun invalidateCache()
}

/**
 * Fields set on the request win; an environment lambda runs only when its field is null, so it is
 * read per call. projectId, gitRepo and gitRef have no fallback. The page is cacheable
 * only when no projectFilesRequestKind is given.
 */
internal fun ContextPageRequest.resolve(
    environment: InputContextRuntimeEnvironment,
): ResolvedContextPageRequest = ResolvedContextPageRequest(
    source = source,
    runtime = runtime,
    query = query,
    pageToken = pageToken,
    parentId = parentId,
    sessionId = sessionId,
    conversationId = conversationId,
    accountId = accountId ?: environment.accountId(),
    workspaceId = workspaceId ?: environment.workspaceId(),
    projectId = projectId,
    deviceId = deviceId ?: environment.deviceId(),
    workspaceFolder = workspaceFolder ?: environment.workspaceFolder(),
    configName = configName ?: environment.configName(),
    agentType = agentType ?: environment.agentType(),
    gitRepo = gitRepo,
    gitRef = gitRef,
    projectFilesRequestKind = projectFilesRequestKind,
    forceRefresh = forceRefresh,
    refreshCacheInBackground = refreshCacheInBackground,
    limit = limit,
    cacheable = projectFilesRequestKind == null,
    httpClient = environment.httpClient,
)

/**
 * Unlike the page request, accountId and workspaceId always come from the environment, with no
 * request-level override. No other environment value is read, so deviceId, workspaceFolder,
 * configName and agentType never reach a thumbnail request.
 */
internal fun ContextThumbnailRequest.resolve(
    environment: InputContextRuntimeEnvironment,
): ResolvedContextThumbnailRequest = ResolvedContextThumbnailRequest(
    source = source,
    runtime = runtime,
    itemId = itemId,
    thumbnail = thumbnail,
    accountId = environment.accountId(),
    workspaceId = environment.workspaceId(),
    httpClient = environment.httpClient,
)

/**
 * The when covers every gateway case, so adding a case to the sealed class stops compilation until
 * it is mapped here. Fields are copied by name, so the differing parameter order of provider and
 * authorizationUrl does not swap them.
 */
internal fun InputContextGatewayResult.toPublicResult(): ContextLoadResult =
    when (this) {
        is InputContextGatewayResult.Success -> ContextLoadResult.Success(page)
        is InputContextGatewayResult.AuthorizationRequired -> ContextLoadResult.AuthorizationRequired(
            reason = reason,
            provider = provider,
            authorizationUrl = authorizationUrl,
        )

        is InputContextGatewayResult.Unavailable -> ContextLoadResult.Unavailable(reason)
        is InputContextGatewayResult.Failure -> ContextLoadResult.Failure(
            code = code,
            httpStatus = httpStatus,
            message = message,
            retryable = retryable,
            requestId = requestId,
        )
    }

/**
 * Maps success, unavailable and failure; with no authorization case on the gateway side, this
 * mapping never produces an authorization-required result.
 */
internal fun InputContextGatewayThumbnailResult.toPublicResult(): ContextThumbnailResult =
    when (this) {
        is InputContextGatewayThumbnailResult.Success -> ContextThumbnailResult.Success(
            bytes = bytes,
            contentType = contentType,
        )

        is InputContextGatewayThumbnailResult.Unavailable -> ContextThumbnailResult.Unavailable(reason)
        is InputContextGatewayThumbnailResult.Failure -> ContextThumbnailResult.Failure(
            code = code,
            httpStatus = httpStatus,
            message = message,
            retryable = retryable,
            requestId = requestId,
        )
    }
