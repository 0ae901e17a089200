package com.bytedance.trae.kmp.host

/** What the host needs to save an HTML artifact's bundle. */
data class KmpHtmlArtifactExportRequest(
    val sourceUri: String,
    val fileName: String,
    val mimeType: String,
    val conversationId: String,
    val cliConversationId: String,
    val cliType: String,
    val artifactPath: String,
    val savePath: String,
    val messageId: String?,
    val modifiedAtMillis: Long,
)
