/*
 * Suspend lookups of project files from three sources: a git repository at a ref, a session, and a
 * local CLI workspace. Each source offers a tree listing and a keyword search, and every one
 * returns ProjectFilesResult. Only availability() is a plain non-suspending call.
 */
package com.bytedance.trae.kmp.inputcontext.data

interface ProjectFilesClient {
    fun availability(): DataAvailability

    /**
     * A tree listing starts at path "." unless the caller passes another path.
     */
    suspend fun getRepositoryFileTree(
        gitRepo: String,
        gitRef: String,
        path: String = ".",
        refreshCacheInBackground: Boolean = false,
    ): ProjectFilesResult

    /**
     * Searches default to a null path and at most 20 results.
     */
    suspend fun searchRepositoryFiles(
        gitRepo: String,
        gitRef: String,
        keyword: String,
        path: String? = null,
        limit: Int = 20,
    ): ProjectFilesResult

    suspend fun getSessionFileTree(
        sessionId: String,
        path: String = ".",
        forceRefresh: Boolean = false,
    ): ProjectFilesResult

    suspend fun searchSessionFiles(
        sessionId: String,
        keyword: String,
        path: String? = null,
        limit: Int = 20,
    ): ProjectFilesResult

    /**
     * Local listing is paged: parentRelativePath defaults to the empty string and cursor starts as
     * null.
     */
    suspend fun getLocalDirectoryChildren(
        cliId: String,
        conversationId: String? = null,
        workspaceRoot: String? = null,
        parentRelativePath: String = "",
        cursor: String? = null,
        limit: Int = 20,
        forceRefresh: Boolean = false,
    ): ProjectFilesResult

    /**
     * Local search takes a LocalProjectContext scope rather than separate ids.
     */
    suspend fun searchLocalFiles(
        scope: LocalProjectContext,
        keyword: String,
        parentRelativePath: String? = null,
        limit: Int = 20,
    ): ProjectFilesResult
}
