/*
 * Builds a header map from request options and caller-supplied headers.
 */
package com.bytedance.trae.kmp.network

interface KmpHttpHeaderProvider {
    fun headers(
        options: KmpHttpRequestOptions,
        requestHeaders: Map<String, String>,
    ): Map<String, String>
}
