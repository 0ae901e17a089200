/*
 * Holds the parameters for fetching one page of context items. Only source and runtime must be
 * given; every other field has a default, so callers set just what applies.
 */
package com.bytedance.trae.conversation.inputcontext

/**
 * As a data class it gets value equality and copy(), so a request can be varied field by field.
 */
data class ContextPageRequest(
  val source: ContextSource,
  val runtime: ContextRuntime,
  val query: String = "",
  val pageToken: String? = null,
  val parentId: String? = null,
  val conversationId: String? = null,
  val remoteSessionId: String? = null,
  val accountId: String? = null,
  val workspaceId: String? = null,
  val projectId: String? = null,
  val deviceId: String? = null,
  val workspaceFolder: String? = null,
  val gitRepo: String? = null,
  val gitRef: String? = null,
  val forceRefresh: Boolean = false,
  val refreshCacheInBackground: Boolean = false,
)
