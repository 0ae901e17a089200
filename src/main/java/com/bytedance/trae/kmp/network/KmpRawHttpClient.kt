/*
 * Defines the raw-string HTTP transport: implementations must supply GET, POST, PATCH and DELETE,
 * while HEAD, OPTIONS, PUT and DELETE-with-body default to throwing IllegalStateException through
 * error(). requestRaw maps a method name onto the query-style calls, so which methods it supports
 * depends on what an implementation overrides. Each call yields an unparsed KmpRawHttpResult.
 */
package com.bytedance.trae.kmp.network

internal interface KmpRawHttpClient {
    suspend fun getRaw(
        url: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions
    ): KmpRawHttpResult

    /**
     * Implementations that can send HEAD must override this, or callers get IllegalStateException.
     */
    suspend fun headRaw(
        url: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions
    ): KmpRawHttpResult = error("HEAD is not supported by this KmpRawHttpClient")

    suspend fun optionsRaw(
        url: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions
    ): KmpRawHttpResult = error("OPTIONS is not supported by this KmpRawHttpClient")

    suspend fun requestRaw(
        method: String,
        url: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions
    ): KmpRawHttpResult {
        // Matching ignores case through uppercase(), so "get" reaches getRaw; POST, PUT, PATCH and
        // DELETE are not routed here and fall to else, which throws.
        return when (method.uppercase()) {
            "GET" -> getRaw(url, headers, queries, options)
            "HEAD" -> headRaw(url, headers, queries, options)
            "OPTIONS" -> optionsRaw(url, headers, queries, options)
            else -> error("$method is not supported by this KmpRawHttpClient")
        }
    }

    /**
     * Body-carrying calls take a nullable body and content type but no queries map, unlike the GET
     * family.
     */
    suspend fun postRaw(
        url: String,
        body: String?,
        contentType: String?,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions
    ): KmpRawHttpResult

    suspend fun putRaw(
        url: String,
        body: String?,
        contentType: String?,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions
    ): KmpRawHttpResult = error("PUT is not supported by this KmpRawHttpClient")

    suspend fun patchRaw(
        url: String,
        body: String?,
        contentType: String?,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions
    ): KmpRawHttpResult

    /**
     * Sends no body; deleteRawWithBody is the separate, optional variant for a DELETE with a
     * payload.
     */
    suspend fun deleteRaw(
        url: String,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions
    ): KmpRawHttpResult

    suspend fun deleteRawWithBody(
        url: String,
        body: String?,
        contentType: String?,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions
    ): KmpRawHttpResult = error("DELETE with body is not supported by this KmpRawHttpClient")
}
