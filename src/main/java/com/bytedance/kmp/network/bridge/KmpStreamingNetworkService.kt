/*
 * Builds streaming network requests and passes them to whichever network bridge is registered with
 * KmpMergedNetworkManager. Each convenience overload wraps its body in a KmpRequestBody whose type
 * matches the argument (none, object, string or string map) and calls
 * KmpNetworkService.buildRequest. It then delegates to the request-based overload. That overload
 * resolves the host, captures the response type for deserialization, and returns the bridge's
 * handle id, or -3 when no bridge exists.
 */
package com.bytedance.kmp.network.bridge

import com.google.gson.reflect.TypeToken

object KmpStreamingNetworkService {

    /**
     * Builds a GET with a null body and uses RespDTO as both type arguments, so the callback
     * receives the same type the caller named.
     */
    suspend inline fun <reified RespDTO> simpleGetForStreaming(
        host: String = "",
        path: String,
        headers: Map<String, String> = emptyMap(),
        queries: Map<String, String> = emptyMap(),
        config: KmpRequestConfig? = null,
        callback: SharedDtoResponseCallback<RespDTO>
    ): Int {
        val kmpRequest = KmpNetworkService.buildRequest(
            host = host,
            path = path,
            method = KmpRequestMethod.GET,
            headers = headers,
            queries = queries,
            body = null,
            requestConfig = config
        )
        return requestForStreaming<RespDTO, RespDTO>(request = kmpRequest, callback = callback)
    }

    /**
     * The body goes in as BODY_OBJECT. RespDTO again serves as both the DTO and the callback body
     * type.
     */
    suspend inline fun <reified ReqDTO, reified RespDTO> simpleRequestForStreaming(
        host: String = "",
        path: String,
        method: KmpRequestMethod,
        body: ReqDTO,
        headers: Map<String, String> = emptyMap(),
        queries: Map<String, String> = emptyMap(),
        config: KmpRequestConfig? = null,
        callback: SharedDtoResponseCallback<RespDTO>
    ): Int {
        val kmpRequest = KmpNetworkService.buildRequest(
            host = host,
            path = path,
            method = method,
            headers = headers,
            queries = queries,
            body = KmpRequestBody(KmpRequestBodyType.BODY_OBJECT, body),
            requestConfig = config
        )
        return requestForStreaming<RespDTO, RespDTO>(request = kmpRequest, callback = callback)
    }

    /**
     * Kotlin overload resolution picks this over the generic ReqBody overload for String
     * arguments, because String is more specific, so raw strings travel as BODY_STRING rather than
     * BODY_OBJECT.
     */
    suspend inline fun <RespDTO, reified RespBody> requestForStreaming(
        host: String = "",
        path: String,
        method: KmpRequestMethod,
        body: String,
        headers: Map<String, String> = emptyMap(),
        queries: Map<String, String> = emptyMap(),
        config: KmpRequestConfig? = null,
        callback: SharedDtoResponseCallback<RespBody>
    ): Int {
        val kmpRequest = KmpNetworkService.buildRequest(
            host = host,
            path = path,
            method = method,
            headers = headers,
            queries = queries,
            body = KmpRequestBody(KmpRequestBodyType.BODY_STRING, body),
            requestConfig = config
        )
        return requestForStreaming<RespDTO, RespBody>(request = kmpRequest, callback = callback)
    }

    /**
     * Map<String, String> bodies are tagged BODY_STRING_MAP; Kotlin prefers this overload over the
     * generic one for such maps.
     */
    suspend inline fun <RespDTO, reified RespBody> requestForStreaming(
        host: String = "",
        path: String,
        method: KmpRequestMethod,
        body: Map<String, String>,
        headers: Map<String, String> = emptyMap(),
        queries: Map<String, String> = emptyMap(),
        config: KmpRequestConfig? = null,
        callback: SharedDtoResponseCallback<RespBody>
    ): Int {
        val kmpRequest = KmpNetworkService.buildRequest(
            host = host,
            path = path,
            method = method,
            headers = headers,
            queries = queries,
            body = KmpRequestBody(KmpRequestBodyType.BODY_STRING_MAP, body),
            requestConfig = config
        )
        return requestForStreaming<RespDTO, RespBody>(request = kmpRequest, callback = callback)
    }

    /**
     * Catch-all for other body types, which are wrapped as BODY_OBJECT.
     */
    suspend inline fun <reified ReqBody, RespDTO, reified RespBody> requestForStreaming(
        host: String = "",
        path: String,
        method: KmpRequestMethod,
        body: ReqBody,
        headers: Map<String, String> = emptyMap(),
        queries: Map<String, String> = emptyMap(),
        config: KmpRequestConfig? = null,
        callback: SharedDtoResponseCallback<RespBody>
    ): Int {
        val kmpRequest = KmpNetworkService.buildRequest(
            host = host,
            path = path,
            method = method,
            headers = headers,
            queries = queries,
            body = KmpRequestBody(KmpRequestBodyType.BODY_OBJECT, body),
            requestConfig = config
        )
        return requestForStreaming<RespDTO, RespBody>(request = kmpRequest, callback = callback)
    }

    /**
     * All overloads above end here. The Int returned is whatever the bridge's streaming call
     * yields.
     */
    suspend inline fun <RespDTO, reified RespBody> requestForStreaming(
        request: KmpRequest,
        callback: SharedDtoResponseCallback<RespBody>
    ): Int {
        // The anonymous TypeToken subclass only keeps the full generic type KmpResponse<RespBody>
        // for Gson because RespBody is reified in this inline function.
        val returnType = object : TypeToken<KmpResponse<RespBody>>() {}.type
        // An empty host falls back to the bridge's default host
        val host = request.host.ifEmpty { KmpMergedNetworkManager.getBridge()?.getDefaultHost() ?: "" }
        val bridge = KmpMergedNetworkManager.getBridge()
        // The safe call means that with no bridge nothing executes and the result is null. The
        // unwrapped body is null for requests built without one, such as GET.
        val revokeHandleId = bridge?.executeStreamingForKmpResponse(
            host = host,
            path = request.path,
            method = request.method,
            headers = request.headers,
            queries = request.queries,
            body = request.body?.body,
            returnType = returnType,
            callback = callback,
            requestConfig = request.reqConfig
        )
        // -3: no network bridge registered
        return revokeHandleId ?: -3
    }
}
