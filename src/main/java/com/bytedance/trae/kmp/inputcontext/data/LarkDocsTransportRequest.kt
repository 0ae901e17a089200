/*
 * Describes one call: method, path and query map, plus search text, paging token and page size.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class LarkDocsTransportRequest(
    val method: String,
    val path: String,
    val queries: Map<String, String>,
    val query: String,
    val rawPageToken: String?,
    val pageSize: Int,
)
