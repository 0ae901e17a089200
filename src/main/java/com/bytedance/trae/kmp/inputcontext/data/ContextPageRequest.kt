/*
 * Describes one page request for context entries from a given source and runtime. A query, page
 * token, parent, and many optional scoping identifiers narrow it, and two flags control refresh
 * behaviour. By default the query is empty, there is no token, neither refresh flag is set, and
 * the limit is twenty.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class ContextPageRequest(
    val source: ContextSource,
    val runtime: InputContextRuntime,
    val query: String = "",
    val pageToken: String? = null,
    val parentId: String? = null,
    val sessionId: String? = null,
    val conversationId: String? = null,
    val accountId: String? = null,
    val workspaceId: String? = null,
    val projectId: String? = null,
    val deviceId: String? = null,
    val workspaceFolder: String? = null,
    val configName: String? = null,
    val agentType: String? = null,
    val gitRepo: String? = null,
    val gitRef: String? = null,
    val projectFilesRequestKind: ProjectFilesRequestKind? = null,
    val forceRefresh: Boolean = false,
    val refreshCacheInBackground: Boolean = false,
    val limit: Int = 20
)
