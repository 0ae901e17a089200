/*
 * Defines how contacts are fetched, either as recent contacts or by keyword search, with each call
 * taking an optional page token that defaults to null.
 */
package com.bytedance.trae.kmp.inputcontext.data

interface LarkContactsClient {
    fun availability(): DataAvailability

    suspend fun getRecentContacts(pageToken: String? = null): LarkContactsResult

    suspend fun searchContacts(keyword: String, pageToken: String? = null): LarkContactsResult
}
