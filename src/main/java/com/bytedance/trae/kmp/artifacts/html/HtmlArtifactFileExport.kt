/*
 * Names one exported file by source, name and MIME type, which defaults to application/zip.
 */
package com.bytedance.trae.kmp.artifacts.html

data class HtmlArtifactFileExport(
    val sourceUri: String,
    val fileName: String,
    val mimeType: String = "application/zip",
)
