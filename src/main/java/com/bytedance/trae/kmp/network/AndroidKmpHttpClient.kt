/*
 * Every verb method builds its URL and headers the same way, then hands a send lambda to decode
 * for typed results or to bytes for raw bytes. Both run it through timed, which measures wall time
 * and reports once per request. The URL's base comes from options.hostType; the hostType argument
 * of each method plays no part in it. A base ending in a slash joins a path starting with one
 * using a single slash, so base/ plus /v1/list gives base/v1/list.
 */
package com.bytedance.trae.kmp.network

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json

/**
 * KmpHttpClient over a raw client: the URL is the host type's base URL plus the path, headers come
 * from the header provider, and a non-blank body is decoded whatever the status (callers read
 * business codes from error responses too). Each request is reported to the event reporter.
 */
internal class AndroidKmpHttpClient(
    private val rawClient: KmpRawHttpClient,
    private val baseUrl: (KmpHostType) -> String,
    private val headerProvider: KmpHttpHeaderProvider,
    private val eventReporter: KmpHttpEventReporter?,
) : KmpHttpClient {
    /**
     * Lenient decoding: unknown keys are skipped.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        // A missing key decodes as null for a nullable property, even when that property has no
        // default.
        explicitNulls = false
        // A JSON null or an unknown enum value for a non-null property that has a default takes
        // that default instead of failing.
        coerceInputValues = true
    }

    /**
     * Query parameters go to the raw client separately rather than being added to the URL here.
     */
    override suspend fun <T> getResult(
        hostType: KmpHostType,
        path: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions,
        deserializer: DeserializationStrategy<T>,
    ): KmpHttpResult<T> = decode(path, deserializer) {
        rawClient.getRaw(url(options, path), headers(options, headers), queries, options)
    }

    /**
     * The bytes variants skip JSON decoding. They return rawBytes with the status, headers and
     * error exactly as the raw client produced them.
     */
    override suspend fun getBytesResult(
        hostType: KmpHostType,
        path: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions,
    ): KmpHttpBytesResult = bytes(path) {
        rawClient.getRaw(url(options, path), headers(options, headers), queries, options)
    }

    /**
     * HEAD and OPTIONS go through bytes as well, so callers read only the status, headers and
     * error.
     */
    override suspend fun headBytesResult(
        hostType: KmpHostType,
        path: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions,
    ): KmpHttpBytesResult = bytes(path) {
        rawClient.headRaw(url(options, path), headers(options, headers), queries, options)
    }

    override suspend fun optionsBytesResult(
        hostType: KmpHostType,
        path: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions,
    ): KmpHttpBytesResult = bytes(path) {
        rawClient.optionsRaw(url(options, path), headers(options, headers), queries, options)
    }

    override suspend fun <T> postResult(
        hostType: KmpHostType,
        path: String,
        body: String,
        contentType: String,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions,
        deserializer: DeserializationStrategy<T>,
    ): KmpHttpResult<T> = decode(path, deserializer) {
        rawClient.postRaw(url(options, path), body, contentType, headers(options, headers), options)
    }

    override suspend fun postBytesResult(
        hostType: KmpHostType,
        path: String,
        body: String,
        contentType: String,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions,
    ): KmpHttpBytesResult = bytes(path) {
        rawClient.postRaw(url(options, path), body, contentType, headers(options, headers), options)
    }

    override suspend fun <T> putResult(
        hostType: KmpHostType,
        path: String,
        body: String,
        contentType: String,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions,
        deserializer: DeserializationStrategy<T>,
    ): KmpHttpResult<T> = decode(path, deserializer) {
        rawClient.putRaw(url(options, path), body, contentType, headers(options, headers), options)
    }

    override suspend fun <T> patchResult(
        hostType: KmpHostType,
        path: String,
        body: String,
        contentType: String,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions,
        deserializer: DeserializationStrategy<T>,
    ): KmpHttpResult<T> = decode(path, deserializer) {
        rawClient.patchRaw(url(options, path), body, contentType, headers(options, headers), options)
    }

    /**
     * This DELETE sends no body or content type; deleteResultWithBody is the variant that sends
     * both.
     */
    override suspend fun <T> deleteResult(
        hostType: KmpHostType,
        path: String,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions,
        deserializer: DeserializationStrategy<T>,
    ): KmpHttpResult<T> = decode(path, deserializer) {
        rawClient.deleteRaw(url(options, path), headers(options, headers), options)
    }

    override suspend fun <T> deleteResultWithBody(
        hostType: KmpHostType,
        path: String,
        body: String,
        contentType: String,
        headers: Map<String, String>,
        options: KmpHttpRequestOptions,
        deserializer: DeserializationStrategy<T>,
    ): KmpHttpResult<T> = decode(path, deserializer) {
        rawClient.deleteRawWithBody(url(options, path), body, contentType, headers(options, headers), options)
    }

    /** The options' host type decides the backend (see KmpHttpClient); an absolute path is used as is. */
    private fun url(options: KmpHttpRequestOptions, path: String): String =
        if (path.startsWith("http://") || path.startsWith("https://")) path
        else baseUrl(options.hostType).trimEnd('/') + "/" + path.trimStart('/')

    /**
     * How request headers merge with the provider's own is up to the provider. The Android
     * provider lets request headers win.
     */
    private fun headers(options: KmpHttpRequestOptions, requestHeaders: Map<String, String>) =
        headerProvider.headers(options, requestHeaders)

    /**
     * Returns a typed result without throwing. Data is null whenever decoding does not succeed.
     */
    private suspend fun <T> decode(
        path: String,
        deserializer: DeserializationStrategy<T>,
        send: suspend () -> KmpRawHttpResult,
    ): KmpHttpResult<T> {
        val raw = timed(path, send)
        // This is a var so that a parse failure can fill it, but only when the transport reported
        // no error. For example, a 500 with an HTML body keeps raw.error if there is one;
        // otherwise the parse exception becomes the error.
        var error = raw.error
        // A null or blank body skips decoding, leaving data null with no error added, so an empty
        // successful response is not reported as a failure.
        val data = raw.rawBody?.takeIf { it.isNotBlank() }?.let { body ->
            runCatching { json.decodeFromString(deserializer, body) }
                .onFailure { if (error == null) error = it }
                .getOrNull()
        }
        // The raw body is returned alongside decoded data, so callers can still read fields the
        // deserializer ignored.
        return KmpHttpResult(data, raw.rawBody, raw.statusCode, raw.statusMessage, raw.headers, error)
    }

    private suspend fun bytes(path: String, send: suspend () -> KmpRawHttpResult): KmpHttpBytesResult {
        val raw = timed(path, send)
        return KmpHttpBytesResult(raw.rawBytes, raw.statusCode, raw.statusMessage, raw.headers, raw.error)
    }

    /**
     * Times send with the wall clock and reports after it returns. If send throws, including on
     * cancellation, nothing is reported and the exception propagates.
     */
    private suspend fun timed(path: String, send: suspend () -> KmpRawHttpResult): KmpRawHttpResult {
        val started = System.currentTimeMillis()
        val raw = send()
        // statusCode is widened to Long for the event.
        eventReporter?.report(
            KmpHttpRequestEvent(path, System.currentTimeMillis() - started, raw.statusCode.toLong(), raw.statusMessage, raw.headers),
        )
        return raw
    }
}
