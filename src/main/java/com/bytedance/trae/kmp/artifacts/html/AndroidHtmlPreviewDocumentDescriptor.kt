/*
 * Serializable record of a preview document's URL, title, source and optional raw-path open
 * request.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.Serializable

@Serializable
internal data class AndroidHtmlPreviewDocumentDescriptor(
    val url: String,
    val title: String,
    val source: String,
    val rawPathRequest: RawHtmlPathOpenRequest? = null
)
