/*
 * Offers paged document lookups by keyword or by ownership, plus an availability check; both
 * lookups default to pages of 20.
 */
package com.bytedance.trae.kmp.inputcontext.data

interface LarkDocsClient {
    fun availability(): DataAvailability
    suspend fun searchDocuments(
        keyword: String,
        pageSize: Int = 20,
        pageToken: String? = null,
    ): LarkDocsResult
    suspend fun getOwnedDocuments(
        pageSize: Int = 20,
        pageToken: String? = null,
    ): LarkDocsResult
}
