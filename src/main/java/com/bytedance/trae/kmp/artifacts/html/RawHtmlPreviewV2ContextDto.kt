/*
 * Serializable context of a request's method, source, URLs, workspace path and headers, using
 * snake_case JSON keys.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding requires every key; requestHeaders keeps one string value
 * per header name.
 */
@Serializable
internal data class RawHtmlPreviewV2ContextDto(
    val method: String,
    val source: String,
    @SerialName("workspace_path")
    val workspacePath: String,
    @SerialName("raw_request_url")
    val rawRequestUrl: String,
    @SerialName("main_document_url")
    val mainDocumentUrl: String,
    @SerialName("request_headers")
    val requestHeaders: Map<String, String>,
)
