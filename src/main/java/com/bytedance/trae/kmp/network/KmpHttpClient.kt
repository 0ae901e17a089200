/*
 * Declares a suspending HTTP client where each call names a KmpHostType and a path rather than a
 * full URL. Typed methods decode the response with a kotlinx.serialization DeserializationStrategy
 * into a KmpHttpResult, while the byte methods return a KmpHttpBytesResult. Only getResult and
 * postResult are abstract. Every other method has a default body that throws
 * IllegalStateException, so an implementation supports a verb only by overriding it.
 * requestBytesResult routes a method name to the GET, HEAD or OPTIONS byte methods, so it works
 * only for those an implementation has overridden.
 */
package com.bytedance.trae.kmp.network

import kotlinx.serialization.DeserializationStrategy

interface KmpHttpClient {
    /**
     * Abstract, so every implementation must provide it. The default options are built from this
     * call's hostType, since a default value can refer to an earlier parameter. A caller who
     * passes its own options supplies their hostType separately.
     */
    suspend fun <T> getResult(
        hostType: KmpHostType,
        path: String,
        headers: Map<String, String> = emptyMap(),
        queries: Map<String, String> = emptyMap(),
        options: KmpHttpRequestOptions = KmpHttpRequestOptions(hostType = hostType),
        deserializer: DeserializationStrategy<T>,
    ): KmpHttpResult<T>

    /**
     * Throws unless overridden, and requestBytesResult with "GET" ends up here.
     */
    suspend fun getBytesResult(
        hostType: KmpHostType,
        path: String,
        headers: Map<String, String> = emptyMap(),
        queries: Map<String, String> = emptyMap(),
        options: KmpHttpRequestOptions = KmpHttpRequestOptions(hostType = hostType),
    ): KmpHttpBytesResult = throw IllegalStateException("Raw bytes are not supported by this KmpHttpClient")

    suspend fun headBytesResult(
        hostType: KmpHostType,
        path: String,
        headers: Map<String, String> = emptyMap(),
        queries: Map<String, String> = emptyMap(),
        options: KmpHttpRequestOptions = KmpHttpRequestOptions(hostType = hostType),
    ): KmpHttpBytesResult = throw IllegalStateException("HEAD is not supported by this KmpHttpClient")

    suspend fun optionsBytesResult(
        hostType: KmpHostType,
        path: String,
        headers: Map<String, String> = emptyMap(),
        queries: Map<String, String> = emptyMap(),
        options: KmpHttpRequestOptions = KmpHttpRequestOptions(hostType = hostType),
    ): KmpHttpBytesResult = throw IllegalStateException("OPTIONS is not supported by this KmpHttpClient")

    /**
     * The name is uppercased before matching, so "head" and "Head" both reach headBytesResult. Any
     * other name, such as "POST", throws from the else branch even when postBytesResult is
     * overridden, because this signature has no body to pass on. Overridden GET, HEAD or OPTIONS
     * methods are called as usual, and their exceptions propagate unchanged.
     */
    suspend fun requestBytesResult(
        method: String,
        hostType: KmpHostType,
        path: String,
        headers: Map<String, String> = emptyMap(),
        queries: Map<String, String> = emptyMap(),
        options: KmpHttpRequestOptions = KmpHttpRequestOptions(hostType = hostType),
    ): KmpHttpBytesResult = when (method.uppercase()) {
        "GET" -> getBytesResult(hostType, path, headers, queries, options)
        "HEAD" -> headBytesResult(hostType, path, headers, queries, options)
        "OPTIONS" -> optionsBytesResult(hostType, path, headers, queries, options)
        else -> throw IllegalStateException("$method is not supported by this KmpHttpClient")
    }

    /**
     * Abstract like getResult. The body is sent as a String, and the content type defaults to JSON
     * in UTF-8. Unlike getResult, this signature takes no query map.
     */
    suspend fun <T> postResult(
        hostType: KmpHostType,
        path: String,
        body: String,
        contentType: String = "application/json; charset=UTF-8",
        headers: Map<String, String> = emptyMap(),
        options: KmpHttpRequestOptions = KmpHttpRequestOptions(hostType = hostType),
        deserializer: DeserializationStrategy<T>,
    ): KmpHttpResult<T>

    /**
     * Takes the same body and content type as postResult but skips deserialization, and it throws
     * unless an implementation overrides it.
     */
    suspend fun postBytesResult(
        hostType: KmpHostType,
        path: String,
        body: String,
        contentType: String = "application/json; charset=UTF-8",
        headers: Map<String, String> = emptyMap(),
        options: KmpHttpRequestOptions = KmpHttpRequestOptions(hostType = hostType),
    ): KmpHttpBytesResult = throw IllegalStateException("POST raw bytes are not supported by this KmpHttpClient")

    /**
     * PUT and PATCH share postResult's parameters, but each throws IllegalStateException until an
     * implementation overrides it.
     */
    suspend fun <T> putResult(
        hostType: KmpHostType,
        path: String,
        body: String,
        contentType: String = "application/json; charset=UTF-8",
        headers: Map<String, String> = emptyMap(),
        options: KmpHttpRequestOptions = KmpHttpRequestOptions(hostType = hostType),
        deserializer: DeserializationStrategy<T>,
    ): KmpHttpResult<T> = throw IllegalStateException("PUT is not supported by this KmpHttpClient")

    suspend fun <T> patchResult(
        hostType: KmpHostType,
        path: String,
        body: String,
        contentType: String = "application/json; charset=UTF-8",
        headers: Map<String, String> = emptyMap(),
        options: KmpHttpRequestOptions = KmpHttpRequestOptions(hostType = hostType),
        deserializer: DeserializationStrategy<T>,
    ): KmpHttpResult<T> = throw IllegalStateException("PATCH is not supported by this KmpHttpClient")

    /**
     * This signature takes neither a body nor a query map, and deleteResultWithBody covers a
     * DELETE with a payload. Both throw unless overridden.
     */
    suspend fun <T> deleteResult(
        hostType: KmpHostType,
        path: String,
        headers: Map<String, String> = emptyMap(),
        options: KmpHttpRequestOptions = KmpHttpRequestOptions(hostType = hostType),
        deserializer: DeserializationStrategy<T>,
    ): KmpHttpResult<T> = throw IllegalStateException("DELETE is not supported by this KmpHttpClient")

    suspend fun <T> deleteResultWithBody(
        hostType: KmpHostType,
        path: String,
        body: String,
        contentType: String = "application/json; charset=UTF-8",
        headers: Map<String, String> = emptyMap(),
        options: KmpHttpRequestOptions = KmpHttpRequestOptions(hostType = hostType),
        deserializer: DeserializationStrategy<T>,
    ): KmpHttpResult<T> = throw IllegalStateException("DELETE with body is not supported by this KmpHttpClient")
}
