/*
 * Holds an explorer location decoded from JSON, in which any of three optional fields may carry
 * the address.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 探索器位置信息DTO
 */
@Serializable
internal data class ExplorerLocationDto(
    @SerialName("explorer_url") val explorerUrl: String? = null,
    val url: String? = null,
    @SerialName("base_url") val baseUrl: String? = null
) {
    /**
     * Prefers explorer_url, then url, then base_url, and returns null only when all three are
     * null.
     */
    fun resolvedUrl(): String? = explorerUrl ?: url ?: baseUrl
}
