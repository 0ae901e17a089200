/*
 * Holds the inputs for exporting an HTML artifact: source and save paths, output name and MIME
 * type (zip by default), and owning conversation ids.
 */
package com.bytedance.trae.kmp.artifacts.html

data class HtmlArtifactExportRequest(
    val sourceUri: String,
    val fileName: String,
    val mimeType: String = "application/zip",
    val conversationId: String,
    val cliConversationId: String,
    val cliType: String,
    val artifactPath: String,
    val savePath: String,
    val messageId: String?,
    val modifiedAtMillis: Long,
)
