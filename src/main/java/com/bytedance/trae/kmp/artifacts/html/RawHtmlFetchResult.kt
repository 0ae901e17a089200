/*
 * Pairs an HTTP bytes response with an endpoint string.
 */
package com.bytedance.trae.kmp.artifacts.html

import com.bytedance.trae.kmp.network.KmpHttpBytesResult

internal data class RawHtmlFetchResult(
    val response: KmpHttpBytesResult,
    val endpoint: String,
)
