package com.bytedance.kmp.network.bridge

import java.lang.reflect.Type

/**
 * The platform network implementation the shared code is initialised with.
 */
interface IKmpNetworkBridge {
    /** The host a request with an empty host goes to. */
    fun getDefaultHost(): String

    /**
     * Sends the request and hands the callback the response start, each data chunk as it arrives
     * (decoded as returnType, a KmpResponse of the callback's type), then success or error.
     * Returns the handle id of the stream.
     */
    fun <T> executeStreamingForKmpResponse(
        host: String,
        path: String,
        method: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        body: Any?,
        returnType: Type,
        callback: SharedDtoResponseCallback<T>,
        requestConfig: KmpRequestConfig,
    ): Int
}
