/*
 * Holds every field a page load for a context source needs: the query, paging token and parent,
 * nullable scoping identifiers, cache flags, the limit and an optional HTTP client.
 */
package com.bytedance.trae.kmp.inputcontext.data

import com.bytedance.trae.kmp.network.KmpHttpClient

/**
 * Only conversationId has a default (null), so it alone may be left out when constructing; every
 * other field must be passed explicitly.
 */
data class ResolvedContextPageRequest(
    val source: ContextSource,
    val runtime: InputContextRuntime,
    val query: String,
    val pageToken: String?,
    val parentId: String?,
    val sessionId: String?,
    val conversationId: String? = null,
    val accountId: String?,
    val workspaceId: String?,
    val projectId: String?,
    val deviceId: String?,
    val workspaceFolder: String?,
    val configName: String?,
    val agentType: String?,
    val gitRepo: String?,
    val gitRef: String?,
    val projectFilesRequestKind: ProjectFilesRequestKind?,
    val forceRefresh: Boolean,
    val refreshCacheInBackground: Boolean,
    val limit: Int,
    val cacheable: Boolean,
    val httpClient: KmpHttpClient?,
)
