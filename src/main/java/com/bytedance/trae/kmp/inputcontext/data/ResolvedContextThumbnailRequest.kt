/*
 * Carries one thumbnail fetch: the item id and thumbnail string for a source and runtime, with
 * nullable account and workspace ids and an optional HTTP client.
 */
package com.bytedance.trae.kmp.inputcontext.data

import com.bytedance.trae.kmp.network.KmpHttpClient

data class ResolvedContextThumbnailRequest(
    val source: ContextSource,
    val runtime: InputContextRuntime,
    val itemId: String,
    val thumbnail: String,
    val accountId: String?,
    val workspaceId: String?,
    val httpClient: KmpHttpClient?,
)
