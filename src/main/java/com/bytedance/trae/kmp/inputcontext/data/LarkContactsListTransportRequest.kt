/*
 * Carries the query, optional page token and page size for one list call.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class LarkContactsListTransportRequest(
    val query: String,
    val rawPageToken: String? = null,
    val pageSize: Int,
)
