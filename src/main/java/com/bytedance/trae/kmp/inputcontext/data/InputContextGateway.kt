/*
 * Backend contract that takes fully resolved page and thumbnail requests and returns gateway-level
 * results.
 */
package com.bytedance.trae.kmp.inputcontext.data

interface InputContextGateway {
    suspend fun loadPage(request: ResolvedContextPageRequest): InputContextGatewayResult
    suspend fun loadThumbnail(request: ResolvedContextThumbnailRequest): InputContextGatewayThumbnailResult
    /**
     * Does nothing by default, so a gateway without a cache need not override it.
     */
    suspend fun invalidateCache() = Unit
}
