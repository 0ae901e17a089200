/*
 * Immutable value carrying a file path with a title and subtitle.
 */
package com.bytedance.trae.conversation.chat.share

data class ShareHtmlArtifact(
    val filePath: String,
    val title: String,
    val subtitle: String,
)
