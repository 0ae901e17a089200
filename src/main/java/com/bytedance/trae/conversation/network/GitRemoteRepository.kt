/*
 * Each load builds a fresh service through call. call turns any thrown error other than
 * cancellation, and any business code outcome does not know, into Failed. outcome maps codes 0 and
 * 200 to Success, reading a null item list as empty, and CODE_NOT_AUTHORIZED to AuthFailed. Only a
 * successful repository load replaces the cached list. Branches are never cached, and a failure
 * leaves an earlier cache in place.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.TraeHttpConnection
import kotlinx.coroutines.CancellationException

/**
 * The account's cloud git repositories and their branches, from the connected git provider. The
 * repository list is kept once loaded (preload warms it when a new conversation opens).
 */
class GitRemoteRepository private constructor() {
    /** A load's outcome: the items, a provider that is not connected (or whose grant expired), or a failure. */
    sealed interface Result<out T> {
        data class Success<T>(val items: List<T>) : Result<T>
        data object AuthFailed : Result<Nothing>
        data object Failed : Result<Nothing>
    }

    internal interface Api {
        @POST("api/remote/v1/git/repositories/list")
        suspend fun listRepositories(@Body body: Map<String, String>): ListRepositoriesResponse

        @POST("api/remote/v1/git/branches/list")
        suspend fun listBranches(@Body body: Map<String, String>): ListBranchesResponse
    }

    /**
     * Volatile, so a list stored by a load on one thread is seen by cachedRepositories on another.
     * Null means no load has succeeded yet.
     */
    @Volatile
    private var repositories: List<GitRepository>? = null

    suspend fun preload() {
        // Does nothing once a list is cached, so it never refreshes one. Its own Result is
        // discarded.
        if (repositories == null) listRepositories()
    }

    suspend fun listRepositories(): Result<GitRepository> = call { api ->
        val response = api.listRepositories(emptyMap())
        // The cache is written only on Success. AuthFailed and null both leave it untouched.
        outcome(response.code, response.data?.items)?.also { if (it is Result.Success) repositories = it.items }
    }

    /** The cached list when there is one. */
    fun cachedRepositories(): List<GitRepository>? = repositories

    suspend fun listBranches(repoUrl: String): Result<GitBranch> = call { api ->
        val response = api.listBranches(mapOf("repo_url" to repoUrl))
        outcome(response.code, response.data?.items)
    }

    private fun <T> outcome(code: Int, items: List<T>?): Result<T>? = when (code) {
        0, 200 -> Result.Success(items.orEmpty())
        CODE_NOT_AUTHORIZED -> Result.AuthFailed
        else -> null
    }

    /**
     * Returning null from block means an unrecognised code and becomes Failed.
     */
    private suspend fun <T> call(block: suspend (Api) -> Result<T>?): Result<T> = try {
        block(TraeHttpConnection.createService("git_remote", Api::class.java, headers = DebugSettings.buildDefaultHeaders()))
            ?: Result.Failed
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation working; otherwise the Throwable branch would
        // turn a cancelled load into Failed.
        throw e
    } catch (e: Throwable) {
        Result.Failed
    }

    companion object {
        /** The git provider is not connected for the account, or its grant has expired. */
        const val CODE_NOT_AUTHORIZED = 40101

        /**
         * Lazily created on first use. The constructor is private, so every caller shares this one
         * instance and its cache.
         */
        val instance: GitRemoteRepository by lazy { GitRemoteRepository() }
    }
}
