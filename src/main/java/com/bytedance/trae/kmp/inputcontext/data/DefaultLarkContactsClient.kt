/*
 * Adapts the shared page-loading client to contacts. Recent and search calls both go through load,
 * which builds a contacts page request and converts its result. A recent-contacts call is an empty
 * query. A blank search keyword is rejected before the client is reached.
 */
package com.bytedance.trae.kmp.inputcontext.data

internal class DefaultLarkContactsClient(
    private val runtime: InputContextRuntime,
    private val client: InputContextDataClient = RegistryInputContextDataClient(),
) : LarkContactsClient {
    override fun availability(): DataAvailability = client.availability(ContextSource.LARK_CONTACTS, runtime)

    override suspend fun getRecentContacts(pageToken: String?): LarkContactsResult =
        load(keyword = "", pageToken = pageToken)

    override suspend fun searchContacts(keyword: String, pageToken: String?): LarkContactsResult {
        // For example "" or "  " returns INVALID_REQUEST without calling the client.
        if (keyword.isBlank()) {
            return LarkContactsResult.Unavailable(DataUnavailableReason.INVALID_REQUEST)
        }

        return load(keyword = keyword, pageToken = pageToken)
    }

    /**
     * No limit is passed, so the page size is whatever ContextPageRequest uses by default.
     */
    private suspend fun load(
        keyword: String,
        pageToken: String?,
    ): LarkContactsResult =
        client.loadPage(
            ContextPageRequest(
                source = ContextSource.LARK_CONTACTS,
                runtime = runtime,
                query = keyword,
                pageToken = pageToken,
            ),
        ).toLarkContactsResult()
}
