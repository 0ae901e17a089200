/*
 * Plain value pair: a preview URL and a title that may be null.
 */
package com.bytedance.trae.kmp.artifacts.html

data class SessionPreviewData(
    val previewUrl: String,
    val title: String?
)
