/*
 * Holds the source URI, file name and MIME type passed to exportFile.
 */
package com.bytedance.trae.kmp.host

data class KmpFileExportRequest(
    val sourceUri: String,
    val fileName: String,
    val mimeType: String,
)
