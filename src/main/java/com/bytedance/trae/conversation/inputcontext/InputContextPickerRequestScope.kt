/*
 * Holds the optional identifiers that scope a picker request, as carried through
 * InputContextPickerBottomSheet arguments, and stamps them onto each ContextPageRequest.
 * pageRequest merges the per-call source, runtime, query, page token and parent id with every
 * scope field. Any field left null stays null in the request, and both refresh flags default to
 * false.
 */
package com.bytedance.trae.conversation.inputcontext

data class InputContextPickerRequestScope(
  val conversationId: String? = null,
  val remoteSessionId: String? = null,
  val accountId: String? = null,
  val workspaceId: String? = null,
  val projectId: String? = null,
  val deviceId: String? = null,
  val workspaceFolder: String? = null,
  val gitRepo: String? = null,
  val gitRef: String? = null
) {
  fun pageRequest(
    source: ContextSource,
    runtime: ContextRuntime,
    query: String,
    pageToken: String?,
    parentId: String?,
    forceRefresh: Boolean = false,
    refreshCacheInBackground: Boolean = false
  ): ContextPageRequest = ContextPageRequest(
    source = source,
    runtime = runtime,
    query = query,
    pageToken = pageToken,
    parentId = parentId,
    conversationId = conversationId,
    remoteSessionId = remoteSessionId,
    accountId = accountId,
    workspaceId = workspaceId,
    projectId = projectId,
    deviceId = deviceId,
    workspaceFolder = workspaceFolder,
    gitRepo = gitRepo,
    gitRef = gitRef,
    forceRefresh = forceRefresh,
    refreshCacheInBackground = refreshCacheInBackground
  )
}
