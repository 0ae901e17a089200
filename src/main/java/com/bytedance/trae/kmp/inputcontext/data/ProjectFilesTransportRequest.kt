/*
 * Parameters for a single project-files transport call, where only operation is required.
 */
package com.bytedance.trae.kmp.inputcontext.data

/**
 * Unset identifiers stay null, both refresh flags default to false, and limit defaults to 20.
 */
data class ProjectFilesTransportRequest(
    val operation: ProjectFilesRequestKind,
    val cliId: String? = null,
    val conversationId: String? = null,
    val workspaceRoot: String? = null,
    val sessionId: String? = null,
    val gitRepo: String? = null,
    val gitRef: String? = null,
    val keyword: String? = null,
    val relativePath: String? = null,
    val cursor: String? = null,
    val forceRefresh: Boolean = false,
    val refreshCacheInBackground: Boolean = false,
    val limit: Int = 20
)
