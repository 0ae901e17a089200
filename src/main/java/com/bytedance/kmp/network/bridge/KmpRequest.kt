/*
 * Request description with read-only properties for host, path, method, header and query maps,
 * optional body, config and metrics. The constructor taking six arguments adds a default
 * KmpRequestConfig and calls the one taking seven, which adds a fresh KmpRequestMetrics.
 */
package com.bytedance.kmp.network.bridge

import com.bytedance.kmp.network.KmpRequestMetrics

class KmpRequest constructor(
    val host: String,
    val path: String,
    val method: String,
    val headers: Map<String, String>,
    val queries: Map<String, String>,
    val body: KmpRequestBody?,
    val reqConfig: KmpRequestConfig,
    val kmpRequestMetrics: KmpRequestMetrics = KmpRequestMetrics()
) {
    constructor(
        host: String,
        path: String,
        method: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        body: KmpRequestBody?
    ) : this(host, path, method, headers, queries, body, KmpRequestConfig())

    constructor(
        host: String,
        path: String,
        method: String,
        headers: Map<String, String>,
        queries: Map<String, String>,
        body: KmpRequestBody?,
        reqConfig: KmpRequestConfig
    ) : this(host, path, method, headers, queries, body, reqConfig, KmpRequestMetrics())

    /**
     * Every property is a val, so changes go through the returned RequestBuilder.
     */
    fun newBuilder(): RequestBuilder = RequestBuilder(this)
}
