// Stand-in for the maker's shared-code network SDK: builds the bridge request of a call.
package com.bytedance.kmp.network.bridge

object KmpNetworkService {
    fun buildRequest(
        host: String,
        path: String,
        method: KmpRequestMethod,
        headers: Map<String, String>,
        queries: Map<String, String>,
        body: KmpRequestBody?,
        requestConfig: KmpRequestConfig?,
    ): KmpRequest = KmpRequest(host, path, method.method, headers, queries, body, requestConfig ?: KmpRequestConfig())
}
