/*
 * Serializable document entry for kotlinx.serialization, where @SerialName maps the snake_case
 * keys to the camelCase properties.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing location key decodes as null because the property has a default, while every other key
 * is required.
 */
@Serializable
data class LarkDocumentItemDto(
    @SerialName("document_id")
    val documentId: String,
    @SerialName("document_type")
    val documentType: String,
    val title: String,
    val url: String,
    @SerialName("latest_modify_time")
    val latestModifyTime: Long,
    val source: String,
    val location: LarkDocumentLocationDto? = null,
)
