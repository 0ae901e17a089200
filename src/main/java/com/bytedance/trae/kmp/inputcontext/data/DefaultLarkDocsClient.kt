/*
 * Adapts the shared page-loading client to documents. Owned listing and search both go through
 * load, which checks the page size and keyword before building a documents page request with the
 * size as its limit. Rejected requests return INVALID_REQUEST without reaching the client.
 */
package com.bytedance.trae.kmp.inputcontext.data

internal class DefaultLarkDocsClient(
    private val runtime: InputContextRuntime,
    private val client: InputContextDataClient = RegistryInputContextDataClient(),
) : LarkDocsClient {
    override fun availability(): DataAvailability = client.availability(ContextSource.LARK_DOCS, runtime)

    /**
     * Owned documents are requested as an empty keyword, which load lets through.
     */
    override suspend fun getOwnedDocuments(pageSize: Int, pageToken: String?): LarkDocsResult =
        load(keyword = "", pageSize = pageSize, pageToken = pageToken)

    override suspend fun searchDocuments(
        keyword: String,
        pageSize: Int,
        pageToken: String?,
    ): LarkDocsResult = load(keyword = keyword, pageSize = pageSize, pageToken = pageToken)

    private suspend fun load(
        keyword: String,
        pageSize: Int,
        pageToken: String?,
    ): LarkDocsResult {
        // An empty keyword lists owned documents; a non-empty blank keyword is rejected.
        if (pageSize <= 0 || keyword.isNotEmpty() && keyword.isBlank()) {
            // For example pageSize 20 with keyword "" passes, while pageSize 0 or keyword "  "
            // stops here.
            return LarkDocsResult.Unavailable(DataUnavailableReason.INVALID_REQUEST)
        }

        // The caller's page size is passed on as the request limit.
        return client.loadPage(
            ContextPageRequest(
                source = ContextSource.LARK_DOCS,
                runtime = runtime,
                query = keyword,
                pageToken = pageToken,
                limit = pageSize,
            ),
        ).toLarkDocsResult()
    }
}
