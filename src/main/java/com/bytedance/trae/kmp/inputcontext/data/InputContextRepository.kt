package com.bytedance.trae.kmp.inputcontext.data

internal interface InputContextRepository {
    suspend fun loadPage(request: ContextPageRequest): ContextLoadResult
    suspend fun loadThumbnail(request: ContextThumbnailRequest): ContextThumbnailResult
    /**
     * Unlike the gateway, there is no no-op default; every implementation must supply this.
     */
    suspend fun invalidateCache()
}
